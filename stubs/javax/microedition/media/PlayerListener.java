// Compile-time stand-in for the JSR-135 (MMAPI 1.1) PlayerListener: MicroEmulator's MIDP 2.0 media subset lacks
// STOPPED_AT_TIME. Only the members the game calls; it is not packaged, the host's own interface is used at run time.
package javax.microedition.media;

public interface PlayerListener
{
   String STOPPED = "stopped";
   String STOPPED_AT_TIME = "stoppedAtTime";
   String END_OF_MEDIA = "endOfMedia";

   void playerUpdate(Player player, String event, Object eventData);
}
