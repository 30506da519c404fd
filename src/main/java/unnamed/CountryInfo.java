package unnamed;

import calrarel.CalraRel;

public class CountryInfo
{
   public String smsNumber;
   public String smsText;
   public String price;
   public boolean localized;

   static
   {
      CalraRel.classLoaded("a");
   }

   public CountryInfo(String smsNumber, String smsText, String price, boolean localized)
   {
      this.smsNumber=smsNumber;
      this.smsText=smsText;
      this.price=price;
      this.localized=localized;
   }

   public CountryInfo() {}

   public static void sleep(int delay)
   {
      try
      {
         Thread.sleep(delay);
      }
      catch (InterruptedException e)
      {
      }
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("a");
   }

   public static void staticSuperCleaningRoutine() {
   }

}
