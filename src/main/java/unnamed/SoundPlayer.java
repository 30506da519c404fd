/*
 * Plays sounds from resources through one static player shared by every instance, so starting any
 * sound stops the one already playing. Each play rewinds the instance's stream and builds a new
 * player.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import calrarel.CalraRel;

public final class SoundPlayer
{
   private static Player player;
   /**
    * Set from the name's extension: ".mid" gives MIDI and ".amr" gives AMR; otherwise it stays
    * empty.
    */
   private String mimeType = "";
   private ResourceByteStream source;

static
{
	CalraRel.classLoaded("t");
}

   public SoundPlayer(String name, int reserved)
   {
      configure(name);
   }

   private void configure(String name)
   {
      stopPlayer();
      player = null;
      try {
         source = new ResourceByteStream(name);
         int i = -1;

         if((i = name.indexOf(".")) == -1)
            return;

         // The extension starts at the first dot, so "a.b.mid" yields ".b.mid" and matches neither
         // type.
         String ext = new String(name.getBytes(), i, name.length()-i);
         if(ext.compareTo(".mid") == 0)
            mimeType = "audio/midi";
         else if(ext.compareTo(".amr") == 0)
            mimeType = "audio/amr";
      }
      catch(Exception e) {}
   }

   public final void play()
   {
      try {
         stopPlayer();
         source.reset();
         player = Manager.createPlayer(source, mimeType);
         player.setLoopCount(1);
         player.start();
      }
      catch(Exception e) {}
   }

   /**
    * Stops, rewinds, deallocates and closes the shared player, ignoring any failure.
    */
   private static void stopPlayer()
   {
      if(player == null) return;
      try {
         player.stop();
         try {
            player.setMediaTime(0);
         }
         catch(Exception e) {}
      }
      catch(Exception e) {}
      try {
         player.deallocate();
         player.close();
      }
      catch(Exception e) {
         player = null;
      }
   }

public static void staticClinitSuperClone()
{
	CalraRel.classLoaded("t");
}

public static void staticSuperCleaningRoutine()
{
	player = null;
}

}
