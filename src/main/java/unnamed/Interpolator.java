package unnamed;

import calrarel.CalraRel;

/**
 * Moves along a polyline over a fixed duration, split evenly between the segments.
 */
public final class Interpolator {
  // points[0] is the point count, followed by x, y pairs
  public int[] points = null;
  public int length;
  public boolean atEnd;
  
  static {
    CalraRel.classLoaded("q");
  }
  
  public Interpolator() {
    length = 0;
    atEnd = false;
  }
  
  public final void setPoints(int[] anim, int duration, boolean loop) {
    points = anim;
    length = duration;
    atEnd = false;
  }
  
  public final int[] interpolate(int i, boolean reverse) {
    int[] result = new int[2];
    
    if ((points == null) || (points[0] == 0)) {
      result[0] = 0;
      result[1] = 0;
      
      atEnd = true;
      
      return result;
    }
    
    if (points[0] == 1) {
      result[0] = points[1];
      result[1] = points[2];
      
      atEnd = true;
      
      return result;
    }
    int segments = points[0];
    // Example: 3 points and length 100 give 50 per segment, so i = 75 is halfway along the second
    // segment. length must be at least points[0] - 1, or this is zero.
    int segmentTime = length / (segments - 1);
    int s = 0;
    if (i >= 0) {
      s = i / segmentTime;
    } else {
      // Negative time holds the position where the path begins.
      i = 0;
    }
    if (!reverse)
    {
      if (s >= segments - 1) {
        result[0] = points[(0 + 1 + (segments - 1) * 2 + 0)];
        result[1] = points[(0 + 1 + (segments - 1) * 2 + 1)];
        
        atEnd = true;
      } else {
        i -= s * segmentTime;
        
        int srcX = points[(0 + 1 + s * 2 + 0)];
        int srcY = points[(0 + 1 + s * 2 + 1)];
        int desX = points[(0 + 1 + (s + 1) * 2 + 0)] - srcX;
        int desY = points[(0 + 1 + (s + 1) * 2 + 1)] - srcY;
        
        result[0] = (srcX + desX * i / segmentTime);
        result[1] = (srcY + desY * i / segmentTime);
        
        atEnd = false;
      }
    }
    // runs the path backwards
    else if (s >= segments - 1) {
      result[0] = points[1];
      result[1] = points[2];
      
      atEnd = true;
    } else {
      // Mirrors the time within the segment so the position moves from the later point toward the
      // earlier one.
      i = segmentTime - (i - s * segmentTime);
      
      int srcX = points[(0 + 1 + (segments - 1 - s - 1) * 2 + 0)];
      int srcY = points[(0 + 1 + (segments - 1 - s - 1) * 2 + 1)];
      int desX = points[(0 + 1 + (segments - 1 - s) * 2 + 0)] - srcX;
      int desY = points[(0 + 1 + (segments - 1 - s) * 2 + 1)] - srcY;
      
      result[0] = (srcX + desX * i / segmentTime);
      result[1] = (srcY + desY * i / segmentTime);
      
      atEnd = false;
    }
    
    return result;
  }
  
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("q");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
