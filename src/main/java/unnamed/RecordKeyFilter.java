package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

import calrarel.CalraRel;

final class RecordKeyFilter implements RecordFilter
{
   private String key;

   static
   {
      CalraRel.classLoaded("e");
   }

   public RecordKeyFilter(String key)
   {
      this.key=key;
   }

   public final boolean matches(byte[] rec)
   {
      ByteArrayInputStream bais=new ByteArrayInputStream(rec);         /* figure out a key */
      DataInputStream dataInputStream=new DataInputStream(bais);
      try
      {
         String ckey=dataInputStream.readUTF();
         return ckey.equals(key);
      }
      catch (IOException e)
      {
         e.printStackTrace();

         return false;
      }
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("e");
   }

   public static void staticSuperCleaningRoutine() {
   }

}
