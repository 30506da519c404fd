package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Holds one image and a list of rectangles within it. Each rectangle is drawn as one frame.
 */
public final class FrameSheet {
  public Image image = null;
  public int frameCount;
  // four ints per frame: x, y, width, height
  public int[] frameRects = null;
  
  static {
    CalraRel.classLoaded("l");
  }
  
  public FrameSheet() {
    
    this.frameCount = 0;
  }
  
  /**
   * A null image leaves the current sheet untouched. rects must hold at least numFrames * 4 ints,
   * and they are copied.
   */
  public final void setFrames(Image img, int[] rects, int numFrames) {
    if (img == null) {
      
      return;
    }
    
    clear();
    image = img;
    frameCount = numFrames;
    
    if ((rects == null) || (numFrames <= 0)) {
      frameRects = null;
    } else {
      frameRects = new int[numFrames * 4];
      for (int i = 0; i < (numFrames * 4); i++) {
        frameRects[i] = rects[i];
      }
    }
    
  }
  
  /**
   * Cuts the image into a grid, left to right and then row by row. A zero size means the full
   * image dimension.
   */
  public final void sliceFrames(Image img, int frameWidth, int frameHeight) {
    if (img == null) {
      
      return;
    }
    
    if (frameWidth == 0) {
      frameWidth = img.getWidth();
    }
    if (frameHeight == 0) {
      frameHeight = img.getHeight();
    }
    
    int numFrames = (img.getWidth() / frameWidth) * (img.getHeight() / frameHeight);
    // A frame larger than the image gives no frames and keeps the previous sheet.
    if (numFrames == 0) {
      
      return;
    }
    
    clear();
    image = img;
    frameCount = numFrames;
    frameRects = new int[numFrames * 4];
    
    int offset = 0;
    int pos = 0;
    // pos is row * imageWidth + x. With a 64-wide image and 16-wide frames, pos goes 0, 16, 32,
    // 48, then 64, which is x 0 of row 1, so y = 16.
    for (int i = 0; i < numFrames; i++) {
      frameRects[(offset++)] = (pos % img.getWidth());
      frameRects[(offset++)] = (pos / img.getWidth() * frameHeight);
      frameRects[(offset++)] = frameWidth;
      frameRects[(offset++)] = frameHeight;
      pos += frameWidth;
      // Jump to the next row when the next frame would overrun the right edge.
      if (pos % img.getWidth() + frameWidth > img.getWidth()) {
        pos += img.getWidth() - pos % img.getWidth();
      }
    }
  }
  
  public final void clear() {
    image = null;
    frameRects = null;
    
    frameCount = 0;
  }
  
  public final void drawFrame(Graphics g, int x, int y, int frame) {
    if ((image == null) || (frame < 0) || (frame >= frameCount)) {
      
      return;
    }
    
    int offset = frame * 4;
    int frameX = frameRects[(offset + 0)];
    int frameY = frameRects[(offset + 1)];
    int frameW = frameRects[(offset + 2)];
    int frameH = frameRects[(offset + 3)];
    
    if ((frameW == 0) || (frameH == 0)) {
      
      return;
    }
    
    // Clip to the frame and shift the whole image so only the frame's rectangle lands at (x, y).
    // The clip stays set on g.
    g.setClip(x, y, frameW, frameH);
    g.drawImage(image, x - frameX, y - frameY, 0);
  }
  
  /**
   * Returns a new image on each call, or null for a bad index, an empty frame or a failed copy.
   */
  public final Image createFrameImage(int frame) {
    if ((image == null) || (frame < 0) || (frame >= frameCount)) {
      
      return null;
    }
    
    int offset = frame * 4;
    int frameX = frameRects[(offset + 0)];
    int frameY = frameRects[(offset + 1)];
    int frameW = frameRects[(offset + 2)];
    int frameH = frameRects[(offset + 3)];
    
    if ((frameW == 0) || (frameH == 0)) {
      
      return null;
    }
    
    Image frameImage = null;
    try
    {
      frameImage = Image.createImage(image, frameX, frameY, frameW, frameH, 0);
    } catch (Exception e) {
      
      frameImage = null;
    }
    
    return frameImage;
  }
  
  public final int getFrameWidth(int frame) {
    if ((image == null) || (frame < 0) || (frame >= frameCount)) {
      
      return 0;
    }
    
    int offset = frame * 4;
    return frameRects[(offset + 2)];
  }
  
  public final int getFrameHeight(int frame) {
    if ((image == null) || (frame < 0) || (frame >= frameCount)) {
      
      return 0;
    }
    
    int offset = frame * 4;
    return frameRects[(offset + 3)];
  }
  
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("l");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
