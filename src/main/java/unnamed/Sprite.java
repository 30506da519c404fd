package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Sprite
{
   public int posX;
   public int posY;
   public int mapIndex;
   public int direction;
   public int type;
   public int homeX, homeY;
   public int animFrame;
   public int frameStep;
   public int speed;
   public int timer;
   public int health;
   public int moveCounter;
   public int frameMax;
   public int range;
   public int power;
   public Sprite next, prev;
   public boolean redrawNeeded;
   public boolean paused;
   public Image[] frames;
   public int[] pathX;
   public int[] pathY;
   public int pathIndex;
   public boolean seesPlayer;

static
{
	CalraRel.classLoaded("s");
}

   public Sprite(Sprite2 pt)
   {
      if(pt == null) return;
      type = pt.type;
      posX = pt.x+16;
      posY = pt.y+16;
      homeX = posX;
      homeY = posY;
      if(pt.pointsX != null)
      {
         pathX = pt.pointsX;
         pathY = pt.pointsY;
         
         if(posX == pathX[1])
         {
            if(posY < pathY[1]) direction = 2;
            else direction = 0;
         }
         else if(posX > pathX[1]) direction = 3;
         else direction = 1;
      }
      else pathIndex = -1;
      timer = 0;

      switch(type)
      {
         case 1:
            animFrame = 0;
               frameMax = 2;
            frameStep = frameMax;
            power = 3+CovertOpsGame.upgradeLevel;
            range = 96;
            break;
            
         case 2:
            animFrame = 0;
               frameMax = 4;
            frameStep = frameMax;
            power = 7+CovertOpsGame.upgradeLevel;
            range = 96;
            break;
            
         case 3:
            animFrame = 0;
               frameMax = 15;
            frameStep = frameMax;
            power = 14+CovertOpsGame.upgradeLevel;
            range = 32;
            break;
      }
   }

   public final void setState(int i, int o, Image[] state, int seq, int curFrame)
   {
      posX = i;
      posY = o;
      if(seq != -10000) frameStep = seq;
      if(curFrame != -10000) animFrame = curFrame;
      frames = state;
   }

   // inserts this sprite after item, or after the last sprite of item's list
   public final void linkAfter(Sprite item, boolean hasNext)
   {
      if(item == null) return;
      if(hasNext) while(item.next != null) item = item.next;
      next = item.next;
      prev = item;
      if(item.next != null) item.next.prev = this;
      item.next = this;
      redrawNeeded = false;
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
