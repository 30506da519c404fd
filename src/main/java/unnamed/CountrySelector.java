package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import calrarel.CalraRel;

public final class CountrySelector extends List implements CommandListener
{
   // the placeholder short numbers reach no real service
   private static final String[] CODES={"ru", "other"};
   private DemoShellActivator shell;
   public Hashtable countries;

   static
   {
      CalraRel.classLoaded("h");
   }

   public CountrySelector(DemoShellActivator shell)
   {
      super("Country", List.IMPLICIT, new String[] {"Россия", "Other countries"}, null);
      this.shell=shell;
      this.countries=new Hashtable();
      this.countries.put(CODES[0], new CountryInfo("0000", "COVERTOPS", "30 руб.", true));
      this.countries.put(CODES[1], new CountryInfo("0000", "COVERTOPS", "1 EUR", false));
      this.setCommandListener(this);
   }

   public final void commandAction(Command c, Displayable d)
   {
      if (CalraRel.previewCommandAction(this,c,d))
      {
         return;
      }
      if (c==List.SELECT_COMMAND)
      {
         this.shell.rmsManager.setValue("country", CODES[this.getSelectedIndex()]);
         new ReleaseDelayThread(this.shell).start();
      }
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("h");
   }

   public static void staticSuperCleaningRoutine() {
   }

}
