/*
 * Plain holder of public mutable fields with no logic: seven static attribute numbers from 0 to 6,
 * two counters, a value, two open flags and a sound setting.
 */
package app.dialog;

public class PlayerStats {
   public static int ATTR_0 = 0;
   public static int ATTR_1 = 1;
   public static int ATTR_2 = 2;
   public static int ATTR_3 = 3;
   public static int ATTR_4 = 4;
   public static int ATTR_5 = 5;
   public static int ATTR_6 = 6;
   public int timeSlot;
   public int wuDalangVisits;
   public int value = 0;
   public boolean casinoOpen = false;
   public boolean teaHouseOpen = false;
   public int sound = 0;

}
