package arcadia.game.zoobattle;

/**
 * Interface Creature
 * 
 * Describes the common interface for actors in the game.
 */
public interface Creature {

	/**
	 * Implemented by the game actors; getDepth sets their drawing order.
	 */
	public void onAction(int action, int value);
	
	public int getLevel();
	
	public int getDepth();
	
}
