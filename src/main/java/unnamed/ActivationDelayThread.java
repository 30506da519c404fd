package unnamed;

import calrarel.CalraRel;

final class ActivationDelayThread extends Thread
 {
       private final DemoShellActivator shell;

       static
       {
          CalraRel.classLoaded("c");
       }
 
       ActivationDelayThread(DemoShellActivator shell)
       {
          this.shell = shell;
       }
 
       public final void run()
       {
          CountryInfo.sleep(10000);
          shell.activationForm.buildPrompt();
       }
 
       public static void staticClinitSuperClone() {
          CalraRel.classLoaded("c");
       }
 
       public static void staticSuperCleaningRoutine() {
       }
 
 }
