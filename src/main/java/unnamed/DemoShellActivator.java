package unnamed;

import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class DemoShellActivator extends FakeMIDlet
{
    public static DemoShellActivator ref;
   public RmsStore rmsManager;
   public ActivationForm activationForm;
   public CountrySelector countrySelector;
   private boolean started;
   public FakeDisplay display;

   static
   {
      CalraRel.classLoaded("DemoShellActivator");
   }

   public DemoShellActivator()
   {
      this.rmsManager = new RmsStore("hrhf");
      this.started = false;
      DemoShellActivator.ref = this;
   }

   public void releaseExternalApp() {
      this.activationForm = new ActivationForm(this);
      this.display.setCurrent(this.activationForm);
      this.getAppProperty("RFTDSrelease");

      // wait 10 seconds before showing the activation prompt
      new ActivationDelayThread(this).start();
   }

   public void startApp() {
      if (this.started) {
         return;
      }
      this.countrySelector = new CountrySelector(this);
      this.display = FakeDisplay.getDisplay(this);
      if (rmsManager.getValue("country") == null) {
         display.setCurrent(countrySelector);
      } else {
         new ReleaseDelayThread(this).start();
      }
      this.started = true;
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("DemoShellActivator");
    }

    public static void staticSuperCleaningRoutine() {
        ref = null;
    }
}
