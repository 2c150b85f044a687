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
	public void setWorldPosition(int x, int y);
	
	public int getWorldX();
	
	public int getDepth();
	
}
