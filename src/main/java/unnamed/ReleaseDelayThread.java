package unnamed;

import calrarel.CalraRel;

final class ReleaseDelayThread extends Thread
 {
      private final DemoShellActivator shell;

      static
      {
         CalraRel.classLoaded("d");
      }
 
      ReleaseDelayThread(DemoShellActivator shell)
      {
         this.shell = shell;
      }
 
      public final void run()
      {
         CountryInfo.sleep(500);
         shell.releaseExternalApp();
      }
 
      public static void staticClinitSuperClone() {
         CalraRel.classLoaded("d");
      }
 
      public static void staticSuperCleaningRoutine() {
      }
 
 }
