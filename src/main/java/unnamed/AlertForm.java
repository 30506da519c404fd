package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

public final class AlertForm extends Form implements CommandListener
{
   private Command okCommand;
   private Displayable previousDisplayable;

   static
   {
      CalraRel.classLoaded("g");
   }

   public AlertForm(String title, String info)
   {
      super(title);
      this.okCommand=new Command("OK", 4, 0);
      this.append(info);
      this.addCommand(this.okCommand);
      this.setCommandListener(this);
   }

   public final void showModal(FakeDisplay display)
   {
      this.previousDisplayable=display.getCurrent();
      display.setCurrent(this);

      synchronized (this)
      {
         try
         {
            wait();
         }
         catch (InterruptedException e)
         {
         }
      }

      display.setCurrent(this.previousDisplayable);
   }

   public final void commandAction(Command c, Displayable d)
   {
      if (CalraRel.previewCommandAction(this,c,d))
      {
         return;
      }
      if (c==this.okCommand)
      {
         synchronized (this)
         {
            try
            {
               notify();
            }
            catch (IllegalMonitorStateException imse)
            {
            }
         }
      }
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("g");
   }

   public static void staticSuperCleaningRoutine() {
   }

}
