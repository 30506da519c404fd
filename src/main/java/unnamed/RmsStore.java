package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

public class RmsStore
{
   private RecordStore recordStore;

   static
   {
      CalraRel.classLoaded("i");
   }

   public RmsStore(String storeName)
   {
      try
      {
         this.recordStore=CalraRel.openRecordStore(storeName, true, "i");
      }
      catch (Exception e)
      {
      }
   }

   // a record holds the key, then its value
   private int findRecord(String key) throws Exception
   {
      RecordEnumeration records=this.recordStore.enumerateRecords(new RecordKeyFilter(key), null, false);
      return records.hasNextElement() ? records.nextRecordId() : -1;
   }

   public String getValue(String key)
   {
      try
      {
         DataInputStream dataInputStream=new DataInputStream(new ByteArrayInputStream(this.recordStore.getRecord(findRecord(key))));
         dataInputStream.readUTF();
         return dataInputStream.readUTF();
      }
      catch (Exception e)
      {
         return null;
      }
   }

   public void setValue(String key, String value)
   {
      try
      {
         ByteArrayOutputStream baos=new ByteArrayOutputStream();
         DataOutputStream dataOutputStream=new DataOutputStream(baos);
         dataOutputStream.writeUTF(key);
         dataOutputStream.writeUTF(value);
         byte[] rec=baos.toByteArray();
         int id=findRecord(key);
         if (id<0)
            this.recordStore.addRecord(rec, 0, rec.length);
         else this.recordStore.setRecord(id, rec, 0, rec.length);
      }
      catch (Exception e)
      {
      }
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("i");
   }

   public static void staticSuperCleaningRoutine() {
   }

}
