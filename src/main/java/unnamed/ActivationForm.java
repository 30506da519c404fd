package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import calrarel.CalraRel;

public final class ActivationForm extends Form implements CommandListener
{
   private Command noCommand;
   private Command yesCommand;
   private DemoShellActivator shell;
   CountryInfo country;
   private boolean busy=false;

   static
   {
      CalraRel.classLoaded("f");
   }

   public ActivationForm(DemoShellActivator shell)
   {
      super("");
      this.shell=shell;
      String ccode=this.shell.rmsManager.getValue("country");
      this.country=((CountryInfo)this.shell.countrySelector.countries.get(ccode));
   }

   public final void buildPrompt()
   {
      if (this.country.localized)
      {
         setTitle("Активация");
         this.append(new StringBuffer("Вы хотите активировать полную версию игры? Цена: ").append(this.country.price).toString());
         this.noCommand=new Command("Нет", 3, 0);
         this.yesCommand=new Command("Да", 4, 0);
      }
      else
      {
         setTitle("Activation");
         this.append(new StringBuffer("Would you like to activate the full game version? Price: ").append(this.country.price).toString());
         this.noCommand=new Command("No", 3, 0);
         this.yesCommand=new Command("Yes", 4, 0);
      }
      this.addCommand(this.noCommand);
      this.addCommand(this.yesCommand);
      this.setCommandListener(this);
   }

   public final void commandAction(Command c, Displayable d)
   {
      if (CalraRel.previewCommandAction(this,c,d))
      {
         return;
      }
      if (!this.busy)
      {
         this.busy=true;
         if (c==this.noCommand)
         {
            DemoShellActivator.ref.getAppProperty("RFTDSsmsRejected");
            this.busy=false;
         }
         else if (c==this.yesCommand)
         {
            new SmsSender(this).start();
         }
      }
   }

   static DemoShellActivator getShell(ActivationForm form)
   {
      return form.shell;
   }

   static boolean setBusy(ActivationForm form, boolean busy)
   {
      return form.busy=false;
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("f");
   }

   public static void staticSuperCleaningRoutine() {
   }

}
