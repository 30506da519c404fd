package unnamed;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Base for menu items, holding layout flags, animated entry and exit, and focus state.
 */
public abstract class Widget {
  public ItemGroup container = null;
  
  public boolean visible = true;
  public boolean focusable = true;
  
  public int tag = 0;
  public int layoutFlags = 0;
  
  public int baseX;
  public int baseY;
  public int left;
  public int top;
  public int width;
  public int height;
  public int drawX;
  public int drawY;
  
  private Interpolator enterAnim = null;
  private Interpolator leaveAnim = null;
  
  public int enterAnimOffset = 0;
  public int leaveAnimOffset = 0;
  
  public boolean leaving;
  public boolean highlighted = false;
  private int animTime;
  
  static {
    CalraRel.classLoaded("p");
  }
  
  public Widget()
  {
    leaving = false;
    
    animTime = 0;
  }
  
  public abstract boolean paint(Graphics g);
  
  public abstract void release();
  
  public final void clearAnimations()
  {
    enterAnim = null;
    leaveAnim = null;
  }
  
  public void enter() {
    animTime = 0;
    leaving = false;
  }
  
  public final void leave() {
    animTime = 0;
    leaving = true;
  }
  
  public final void advance(int dt) {
    animTime += dt;
  }
  
  /**
   * Works out where to draw and returns false when the item should not be drawn this frame.
   */
  public final boolean drawItem(Graphics g) {
    drawX = 0;
    drawY = 0;
    // 0x40 / 0x80: place relative to the previous item
    if ((layoutFlags & 0x40) > 0) {
      drawX = (container.lastX + container.lastWidth + left);
    } else {
      drawX += left;
    }
    if ((layoutFlags & 0x80) > 0) {
      drawY = (container.lastY + container.lastHeight + top);
    } else {
      drawY += top;
    }
    // 0x100 and 0x200 keep the item from becoming the anchor for the next item's x or y.
    if ((layoutFlags & 0x100) == 0) {
      container.lastX = drawX;
      container.lastWidth = width;
    }
    if ((layoutFlags & 0x200) == 0) {
      container.lastY = drawY;
      container.lastHeight = height;
    }
    baseX = drawX;
    baseY = drawY;
    // With 0x800, items outside the root menu move with the owner's scroll and are skipped once
    // they leave the view.
    if ((container != container.owner.rootMenu) && ((layoutFlags & 0x800) != 0))
    {
      drawX += container.owner.scrollX;
      
      drawY += container.owner.scrollY;
    }
    // A negative size is replaced with the content size once and then kept.
    if (width < 0) {
      width = getContentWidth();
    }
    if (height < 0) {
      height = getContentHeight();
    }
    if ((container != container.owner.rootMenu) && ((layoutFlags & 0x800) != 0) && ((baseX + container.owner.scrollX < container.owner.viewX) || (baseY + container.owner.scrollY < container.owner.viewBottom) || (baseX + container.owner.scrollX + width > container.owner.viewX + container.owner.viewWidth) || (baseY + container.owner.scrollY + height > container.owner.viewBottom + container.owner.scrollLimit)))
    {
      return false;
    }
    if ((leaving == false) && (container.owner.active == true))
    {
      g.setClip(drawX - 1, drawY - 1, width + 3, height + 3);
      g.setColor(16711680);
      g.drawRect(drawX - 1, drawY - 1, width + 2, height + 2);
    }
    
    Interpolator f = null;
    int offset = 0;
    if (leaving == true) {
      f = leaveAnim;
      offset = leaveAnimOffset;
    } else {
      f = enterAnim;
      offset = enterAnimOffset;
    }
    if (f != null) {
      // Time since enter or leave, minus the skew. Before the skew has passed, the path holds
      // where it begins.
      int[] coords = f.interpolate(animTime - offset, leaving);
      
      // A hidden group still draws items until their animation finishes.
      if (!container.visible) {
        if (f.atEnd) {
          return false;
        }
      }
      drawX += coords[0];
      drawY += coords[1];
    } else if (!container.visible) {
      return false;
    }
    // Aligns within the item box using the same flag values as the text.
    if ((layoutFlags & 0x3) == 2) {
      drawX += width - getContentWidth();
    } else if ((layoutFlags & 0x3) == 3) {
      drawX += width - getContentWidth() >> 1;
    }
    if ((layoutFlags & 0x30) == 32) {
      drawY += height - getContentHeight();
    } else if ((layoutFlags & 0x30) == 48) {
      drawY += height - getContentHeight() >> 1;
    }
    return true;
  }
  
  /**
   * Needs container set, because the path comes from the owner's table. The interpolator is
   * reused.
   */
  public final void setEnterAnimation(int animTable, int duration, int timeSkew, boolean infinite)
  {
    if (enterAnim == null) {
      enterAnim = new Interpolator();
    }
    enterAnim.setPoints(container.owner.getTable(animTable), duration, infinite);
    
    enterAnimOffset = timeSkew;
  }
  
  public final void setLeaveAnimation(int animTable, int duration, int timeSkew, boolean infinite)
  {
    if (leaveAnim == null) {
      leaveAnim = new Interpolator();
    }
    leaveAnim.setPoints(container.owner.getTable(animTable), duration, infinite);
    
    leaveAnimOffset = timeSkew;
  }
  
  public abstract ItemGroup getContainer();
  
  public abstract int getIndex();
  
  public abstract int getId();
  
  public abstract boolean isFocusable();
  
  public abstract boolean isSelectable();
  
  public abstract void onCommand(int cmd);
  
  /**
   * Rebuilding resets focus to the first entry.
   */
  public final void setVisible(boolean visible) {
    this.visible = visible;
    container.rebuildFocusList();
  }
  
  public abstract void setFocused(boolean focus);
  
  public abstract int getContentWidth();
  
  public abstract int getContentHeight();
  
  public abstract boolean setAttribute(int attrib, int value);
  
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("p");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
