/*
 * Holds the player's stats and a 20-slot item count table, indexed by item id, that dialogs read
 * and change in place.
 */
package app.dialog;

/**
 * Stores the player's statistics.
 */
public class PlayerStats2 {
	public int money = 10000,
               health = 100,
               fame = 20,
               looks = 50,
               affection = 5,
               level = 5,
               meetingSlot = 0,
               meetings = 0,
               awayUntil=0;

  public int[] itemCounts = new int[20];


}
