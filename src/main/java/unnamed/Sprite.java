/*
 * Holds one map actor's position, movement, timers and combat stats, and chains actors into a
 * doubly linked list through next and prev. The constructor takes the start position, type and
 * optional path from a MapObject. setState later sets position and frames, and optionally health
 * and armour.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Sprite
{
   public int posX;
   public int posY;
   public int walkFrame;
   public int direction;
   public int type;
   public int homeX, homeY;
   public int armour;
   public int health;
   public int walkTimer;
   public int blinkTimer;
   public int reloadTimer;
   public int muzzleFlash;
   public int maxHealth;
   public int range;
   public int power;
   /**
    * List links maintained by linkAfter, unlink and unlinkAll.
    */
   public Sprite next, prev;
   public boolean spawned;
   public boolean onScreen;
   public Image[] frames;
   public int[] pathX;
   public int[] pathY;
   public int pathIndex;
   public boolean seesPlayer;

static
{
	CalraRel.classLoaded("s");
}

   public Sprite(MapObject pt)
   {
      // A null MapObject leaves every field at its default.
      if(pt == null) return;
      type = pt.type;
      // Adds 16 to the object's x and y; for example, an object at (64, 32) starts at (80, 48),
      // which is also its home.
      posX = pt.x+16;
      posY = pt.y+16;
      homeX = posX;
      homeY = posY;
      if(pt.pointsX != null)
      {
         pathX = pt.pointsX;
         pathY = pt.pointsY;
         
         // Initial direction comes from path point 1: the same x gives 2 when the point lies below
         // and 0 otherwise, a point to the left gives 3 and one to the right gives 1. The path
         // needs at least two points.
         if(posX == pathX[1])
         {
            if(posY < pathY[1]) direction = 2;
            else direction = 0;
         }
         else if(posX > pathX[1]) direction = 3;
         else direction = 1;
      }
      else pathIndex = -1;
      blinkTimer = 0;

      // Types 1 to 3 get health, power and range, with power rising with difficulty; other types
      // keep them at 0.
      switch(type)
      {
         case 1:
            armour = 0;
               maxHealth = 2;
            health = maxHealth;
            power = 3+CovertOpsGame.difficulty;
            range = 96;
            break;
            
         case 2:
            armour = 0;
               maxHealth = 4;
            health = maxHealth;
            power = 7+CovertOpsGame.difficulty;
            range = 96;
            break;
            
         case 3:
            armour = 0;
               maxHealth = 15;
            health = maxHealth;
            power = 14+CovertOpsGame.difficulty;
            range = 32;
            break;
      }
   }

   public final void setState(int x, int y, Image[] frameImages, int newHealth, int newArmour)
   {
      posX = x;
      posY = y;
      // -10000 means keep the current value.
      if(newHealth != -10000) health = newHealth;
      if(newArmour != -10000) armour = newArmour;
      frames = frameImages;
   }

   // inserts this sprite after item, or after the last sprite of item's list
   public final void linkAfter(Sprite item, boolean hasNext)
   {
      if(item == null) return;
      // With hasNext set, item first advances to the tail, so this sprite is appended at the end.
      if(hasNext) while(item.next != null) item = item.next;
      next = item.next;
      prev = item;
      if(item.next != null) item.next.prev = this;
      item.next = this;
      spawned = false;
   }

   public final void unlink()
   {
      if(next != null)
         next.prev = prev;
      if(prev != null)
         prev.next = next;
      next = null;
      prev = null;
   }

   public final void unlinkAll()
   {
      // Clears both links of every sprite after this one; this sprite's prev is kept.
      Sprite next = this.next;
      while(next != null)
      {
         Sprite temp = next.next;
         next.prev = next.next = null;
         next = temp;
      }
      this.next = null;
   }

public static void staticClinitSuperClone()
{
	CalraRel.classLoaded("s");
}

public static void staticSuperCleaningRoutine()
{
}

}
