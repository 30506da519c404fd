package com.garmevo.terrix.Application;

import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

import unnamed.GameState;
import unnamed.StateCanvas;

public abstract class GMidlet extends FakeMIDlet {
/*This class manages execution events, application state basics
initialization and destroy, and some helper functions.*/

    static
    {
        CalraRel.classLoaded("com.garmevo.terrix.Application.GMidlet");
    }

//pointers:

   public static FakeMIDlet midlet=null; //the running midlet, set once startApp() has set up the canvas
   public static FakeDisplay display=null;
   public static GameState currentState=null; // released on pause, dropped when the states are unregistered
   private static GameState stateList=null; //linked list of the registered states
   public static GameState requestedState=null; //state requested by activateState(), null after deactivateState()
   public static StateCanvas canvas=null;
   public static boolean debugmode=true;
//vars:

   public static boolean stateSwitchLocked=false; // while set, activateState() does nothing

//key codes:

   public static final int GKEY_NONE = 0;
   public static final int GKEY_NUM0 = 10;
   public static final int GKEY_NUM1 = 11;
   public static final int GKEY_NUM2 = 12;
   public static final int GKEY_NUM3 = 13;
   public static final int GKEY_NUM4 = 14;
   public static final int GKEY_NUM5 = 15;
   public static final int GKEY_NUM6 = 16;
   public static final int GKEY_NUM7 = 17;
   public static final int GKEY_NUM8 = 18;
   public static final int GKEY_NUM9 = 19;
   public static final int GKEY_STAR = 20;
   public static final int GKEY_HASH = 21;
   public static final int GKEY_LEFT = 24;
   public static final int GKEY_RIGHT = 25;
   public static final int GKEY_UP = 26;
   public static final int GKEY_DOWN = 27;
   public static final int GKEY_FIRE = 32;
   public static final int GKEY_GAME_A = 40;
   public static final int GKEY_GAME_B = 41;
   public static final int GKEY_GAME_C = 42;
   public static final int GKEY_GAME_D = 43;
   public static final int GKEY_SOFTKEY1 = 48;
   public static final int GKEY_SOFTKEY2 = 49;


/* Things to do in a conventional application:
 *
 * - Your subapp should create the states in lInitapp().
 *
 * - Make sure that all objects are destroyed during a lExit and all RMS
 * connections too. */


//--------------------------------------------------------------------------//
//Used by subclasses in lInitapp() to register different screen states.
    public boolean registerState(int stateid, GameState state)
    {
        //DONT ever register null states

        if (state==null)
            return false;

        //Make sure object and state id are not in use
        {
            GameState finder=stateList;
            while (finder!=null)
            {
                if (finder==state) //never register same state twice
                    return false;
                if (finder.stateId==stateid) //never register same stateid twice
                {
                    return false;
                }
                finder=finder.next;
            }
        }

        state.next=null;
        state.stateId=stateid;
        if (stateList!=null) //stack the new object on the linked list
            state.next=stateList;
        stateList=state; //use object

        if (!state.init())
        {
            stateList=state.next; //unstack the failed state
            return false;
        }
        return true;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
//Used to delete all states and call exit for each one.
    public void unregisterStates()
    {
        currentState=null; //avoid this guy from being called
        while (stateList!=null)
        {
            if (stateList.active) //never deactivate unactivated
            {
                stateList.deactivate();
                stateList.active=false; //mark it as totally suspended.
            }
            stateList=stateList.next;
        }
        return;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public void deactivateState() //deactivate active state
    {
        requestedState=null;
        canvas.switchPending=true;
        return;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public boolean activateState(int stid) //changes the active state
    {
        return activateState(stid,false);
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public boolean precacheState(int stid) //prepares a state without activating it
    {
        for (GameState state=stateList;state!=null;state=state.next)
        if (state.stateId==stid)
        {
            if (!state.active)
                {state.active=state.activate();}
            return state.active;
        }
        return false;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public boolean activateState(int stid,boolean nowait)
    {
        if (stateSwitchLocked)
            return true;
        for (GameState state=stateList;state!=null;state=state.next)
        if (state.stateId==stid)
        {
            requestedState=state;
            canvas.switchPending=true;
            if (nowait) //return without waiting for the switch
                return true;

            //wait up to 2 seconds for the canvas to perform the switch
            long time=System.currentTimeMillis();
            while (canvas.switchPending && canvas.initialized==true)
            {
                if (System.currentTimeMillis()-time>2000)
                {
                    return true;
                }
            }
            return state.active;
        }
        return false;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public void killKeys() //clears all key states
    {
        for (int i=0; i<50; i++)
            canvas.keyStates[i]=false;
        return;
    }//-----------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public boolean isKeyPressed(int keyI) //return key states
    {
        if (canvas==null || keyI<0 || keyI>=50)
            return false;
        return canvas.keyStates[keyI];
    }//------------------------------------------------------------------------//


//-----------------------------------------------------------------------//
//Creates the canvas and starts its thread on the first call,
//resumes a paused application afterwards.
    public void startApp() {

        if (midlet==null) //the app is starting execution
        {
            canvas = new StateCanvas(this);
            canvas.setFullScreenMode(true);
            display = FakeDisplay.getDisplay(this);
            display.setCurrent(canvas);
            midlet=this;

            canvas.busyWait(200); //wait 200 ms before starting the canvas thread

            canvas.thread=new Thread(canvas); //create a new one
            canvas.thread.start();

            return;
        }

        if (!canvas.paused) //suppress spurious startApp's
        return;

        canvas.paused=false;
        lSuperUnpauseapp();

        return;
    }//------------------------------------------------------------------------//


//-----------------------------------------------------------------------//
//Calls lSuperPauseapp() in order to handle the pause event.
    public void pauseApp()
    {
        if (canvas.paused)
        return;
        canvas.paused=true;

        if (currentState!=null)
            currentState.pause();

        lSuperPauseapp();

        if (currentState!=null)
            currentState.pause();

        return;
    }//------------------------------------------------------------------------//


//-----------------------------------------------------------------------//
//While the canvas runs, only ask it to terminate; otherwise release everything.
    public void destroyApp(boolean unconditional)
    {
        if (canvas!=null && canvas.initialized)
        {
            terminate();
            return;
        }

        try{

            if (canvas!=null)
                canvas.initialized=false;
            debug("SYSTEM::destroying resources..");

            unregisterStates();
            lExitapp();

            if (canvas!=null)
            {
                canvas.thread=null;
                canvas.clearKeyStates();
            }
            canvas=null; //destroy canvas

            display=null;
            notifyDestroyed(); //notify the native that we are closing
            midlet=null;

        }catch(Throwable e){
            return;
        }
        return;
    }//------------------------------------------------------------------------//



//-----------------------------------------------------------------------//
    public void terminate() //notifies the canvas that it needs to shutdown
    {
        debug("SYSTEM::waiting for application to terminate..");
        canvas.exitRequested=true;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public StateCanvas getCanvas()
    {
        return canvas;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public void error(String s) //does nothing by default
    {
        return;
    }//------------------------------------------------------------------------//


//-----------------------------------------------------------------------//
    public void debug(String s) //does nothing, even in debug mode
    {
        if (!debugmode)
            return;
        return;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
// timer() returns the milliseconds elapsed since its previous call.
    public long timerMark=0;

    public long getLastDtms() //delta of the last tick, 0 if the canvas doesnt exist
    {
        if (canvas==null)
            return 0;
        return canvas.frameDelta;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public long timer()
    {
        long mark=System.currentTimeMillis()-timerMark;
        timerMark+=mark;
        return mark;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public long getLastTime() //0 if the canvas doesnt exist
    {
        if (canvas==null)
            return 0;
        return canvas.lastFrameTime;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public int getTotalTime() //total time counted by the canvas
    {
        if (canvas==null)
            return 0;
        return canvas.totalElapsed;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public void resetTotalTime() //resets the total time counter.
    {
        if (canvas==null)
            return;
        canvas.totalElapsed=0;
        return;
    }//------------------------------------------------------------------------//


//--------------------------------------------------------------------------//
    public abstract boolean lInitapp(StateCanvas canvas);

    public abstract void lExitapp();

    public abstract void lSuperPauseapp();

    public abstract void lSuperUnpauseapp();

    public abstract boolean lSuperKeypress(int keyIndex, int gameAction);
    public abstract boolean lSuperKeyrelease(int keyIndex, int gameAction);

    public abstract void lSuperUpdate(int count);

    public abstract void lSuperDraw(Graphics g);



    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("com.garmevo.terrix.Application.GMidlet");
        midlet=null;
        display=null;
        currentState=null;
        stateList=null;
        requestedState=null;
        canvas=null;
        debugmode=true;
        stateSwitchLocked=false;
    }//------------------------------------------------------------------------//

    public static void staticSuperCleaningRoutine()
    {
        midlet=null;
        display=null;
        currentState=null;
        stateList=null;
        requestedState=null;
        canvas=null;
        debugmode=false;
        stateSwitchLocked=false;
    }//------------------------------------------------------------------------//

}
