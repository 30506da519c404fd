package unnamed;

import com.garmevo.terrix.Application.GMidlet;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public class CovertOpsMidlet extends GMidlet
{
    static
    {
        CalraRel.classLoaded("CovertOpsMidlet");
    }

//state keys
    public static final int
    STATE_MENU=0,
    STATE_GAME=1;

//options
    public static boolean
    optSound=true; //by default it is true


    public boolean lInitapp(StateCanvas gscreen) //initializes all our states
    {
        /*note: both states are always registered, failures are collected
         *with a non-short-circuit OR.*/

        boolean err=false; //notifies if we failed to create a necessary component

        //construct and register your states.
        err|=!(this.registerState(STATE_MENU,new GameScreen(this)))|!(this.registerState(STATE_GAME,new CovertOpsGame(this)));

        if (err)
            return false;
        activateState(STATE_MENU); //active state for startup
        return true;
    }
    public void lExitapp()
    {
        return;
    }


    public void lSuperPauseapp()
    {
        return;
    }
    public void lSuperUnpauseapp()
    {
        return;
    }

    public boolean lSuperKeypress(int keyIndex, int gameAction)
    {
        return false;
    }

    public boolean lSuperKeyrelease(int keyIndex, int gameAction)
    {
        return false;
    }

    public void lSuperUpdate(int deltadtms)
    {
        return;
    }
    public void lSuperDraw(Graphics g)
    {
        return;
    }



   public static void staticClinitSuperClone()
   {
      CalraRel.classLoaded("CovertOpsMidlet");
      optSound=true;
   }
   public static void staticSuperCleaningRoutine()
   {
      optSound=false;
   }
}
