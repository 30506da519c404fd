package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * A menu page that owns its widgets, keeps the focus order and lays items out one after another
 * while painting.
 */
public final class ItemGroup {
  private Widget[] items = null;
  private int itemCount;
  private int itemCapacity;
  public Widget[] focusList = null;
  private int focusCount;
  public int focusIndex = 0;
  public Widget lastItem;
  public MenuLoader owner;
  public boolean visible;
  public int lastX;
  public int lastY;
  public int lastWidth;
  public int lastHeight;
  public int softKey1Command;
  public int softKey2Command;
  
  static {
    CalraRel.classLoaded("m");
  }
  
  public ItemGroup(MenuLoader menuLoader) {
    // clear() also nulls owner, so owner must be set after it.
    clear();
    
    owner = menuLoader;
    visible = true;
  }
  
  /**
   * Releases every item and drops the owner. The group needs an owner again before activate or
   * navigate.
   */
  public final void clear() {
    if (items != null) {
      for (int i = 0; i < itemCount; i++) {
        items[i].release();
        items[i] = null;
      }
    }
    
    items = null;
    itemCount = 0;
    itemCapacity = 0;
    focusList = null;
    focusCount = 0;
    focusIndex = 0;
    lastItem = null;
    
    owner = null;
  }
  
  public final void advance(int dt, boolean aboutToBecomeVisible) {
    visible = aboutToBecomeVisible;
    
    for (int i = 0; i < itemCount; i++) {
      items[i].advance(dt);
    }
  }
  
  /**
   * Sets the soft key commands from this group's position in owner.menus. Position 1 needs at
   * least three focus entries, and positions 2, 4 and 5 need at least one.
   */
  public final void activate() {
    for (int i = 0; i < owner.menus.length; i++) {
      if (this == owner.menus[i]) {
        switch (i) {
        case 0: 
          softKey1Command = 16384;
          softKey2Command = 0;
          break;
        case 1: 
          softKey1Command = 16384;
          focusList[0].setFocused(false);
          focusList[2].setFocused(false);
          focusList[1].setFocused(true);
          focusIndex = 1;
          softKey2Command = 32768;
          break;
        case 2: 
          softKey1Command = 841;
          softKey2Command = 32769;
          owner.setActiveItem(focusList[0]);
          break;
        case 3: 
          softKey1Command = 0;
          softKey2Command = 32768;
          break;
        case 4: 
          softKey1Command = 0;
          softKey2Command = 32768;
          owner.setActiveItem(focusList[0]);
          break;
        case 5: 
          softKey1Command = 0;
          softKey2Command = 32768;
          owner.setActiveItem(focusList[0]);
          break;
        case 6: 
          softKey1Command = 999;
          softKey2Command = 32768;
        }
        
      }
    }
    for (int i = 0; i < itemCount; i++) {
      items[i].enter();
    }
    // A lone selectable item becomes active straight away.
    if ((itemCount == 1) && 
      (items[0].isSelectable())) {
      owner.activeItem = items[0];
    }
  }
  

  public final void deactivate()
  {
    for (int i = 0; i < itemCount; i++) {
      items[i].leave();
    }
    
    owner.activeItem = null;
  }
  
  /**
   * Returns true if any visible item drew.
   */
  public final boolean paint(Graphics g, boolean aboutToBecomeVisible) {
    if (items == null) {
      
      return false;
    }
    
    boolean painted = false;
    visible = aboutToBecomeVisible;
    
    // Reset the layout cursor. Items placed relative to the previous one read these during the
    // loop, so painting order is layout order.
    lastX = 0;
    lastY = 0;
    lastWidth = 0;
    lastHeight = 0;
    
    for (int i = 0; i < itemCount; i++) {
      if ((items[i] != null) && 
        (items[i].visible)) {
        painted = painted | items[i].paint(g);
      }
    }
    
    return painted;
  }
  
  public static int drawTextLine(Graphics g, BitmapFont font, int x, int y, char[] text) {
    if (text == null) {
      
      return 0;
    }
    
    return font.drawText(g, x, y, text, 0);
  }
  
  public static int drawTextRange(Graphics g, BitmapFont font, int x, int y, char[] text, int start, int length) {
    if (text == null) {
      
      return 0;
    }
    
    return font.drawTextPart(g, x, y, text, 0, start, length);
  }
  
  /**
   * Returns the width drawn, or 0 for no image.
   */
  public static int drawImage(Graphics g, int x, int y, Image image) {
    if (image == null) {
      
      return 0;
    }
    
    g.setClip(x, y, image.getWidth(), image.getHeight());
    g.drawImage(image, x, y, 0);
    
    return image.getWidth();
  }
  
  /**
   * Counts first and then fills, so the array is exact. Only visible items that report focusable
   * and have the focusable flag take part. Focus returns to the first entry, and with none
   * focusList stays null.
   */
  public final void rebuildFocusList() {
    focusIndex = 0;
    focusList = null;
    focusCount = 0;
    
    for (int i = 0; i < itemCount; i++) {
      if ((items[i].isFocusable()) && (items[i].focusable) && (items[i].visible))
      {
        focusCount += 1;
      }
    }
    if (focusCount == 0) {
      
      return;
    }
    
    focusList = new Widget[focusCount];
    for (int i = 0; i < focusCount; i++) {
      focusList[i] = null;
    }
    
    int index = 0;
    for (int i = 0; i < itemCount; i++) {
      if ((items[i].isFocusable()) && (items[i].focusable) && (items[i].visible))
      {
        focusList[(index++)] = items[i];
        items[i].highlighted = false;
      }
    }
    focusList[focusIndex].highlighted = true;
  }
  
  /**
   * Returns the selected item's index when a non-selectable item is selected, and 0 otherwise. A
   * single focus entry never moves.
   */
  public final int navigate(int dir) {
    if ((focusList == null) || (focusCount == 1)) {
      
      return 0;
    }
    
    int bestIndex = focusIndex;
    int bestRating = Integer.MAX_VALUE;
    Widget focusItem = focusList[focusIndex];
    int focusCenterX = focusItem.baseX + focusItem.width / 2;
    int focusCenterY = focusItem.baseY + focusItem.height / 2;
    
    // directions 5 and 4 are treated as next and previous
    if (dir == 5) {
      dir = 0;
    }
    if (dir == 4) {
      dir = 1;
    }
    switch (dir) {
    case 0: 
      focusList[focusIndex].setFocused(false);
      
      // Past the last entry, focus wraps only when the owner is enabled; otherwise it stays put.
      if (focusIndex < focusCount - 1) {
        focusIndex += 1;
      } else if (owner.enabled) {
        focusIndex = 0;
      }
      focusList[focusIndex].setFocused(true);
      
      return 0;
    case 1: 
      focusList[focusIndex].setFocused(false);
      
      if (focusIndex > 0) {
        focusIndex -= 1;
      } else if (owner.enabled) {
        focusIndex = (focusCount - 1);
      }
      focusList[focusIndex].setFocused(true);
      
      return 0;
    // A selectable item becomes active. Any other item opens its target group.
    case 2: 
      owner.currentItem = focusList[focusIndex];
      if (owner.currentItem.isSelectable()) {
        owner.activeItem = owner.currentItem;
        
        return 0;
      }
      owner.selectMenu(focusList[focusIndex].getContainer());
      
      return focusList[focusIndex].getIndex();
    case 4: 
      for (int i = 0; i < focusCount; i++) {
        if (i != focusIndex)
        {

          Widget item = focusList[i];
          int distX = item.baseX + item.width / 2 - focusCenterX;
          int distY = item.baseY + item.height / 2 - focusCenterY;
          
          if ((distY < 0) && (distY <= -item.height))
          {
            if (distX < 0) {
              distX = -distX;
            }
            distY = -distY;
            
            if (distX == 0) {
              distX = 1;
            }
            if (distX * distX * distY < bestRating) {
              bestRating = distX * distX * distY;
              bestIndex = i;
            }
          }
        }
      }
      break;
    case 5: 
      for (int i = 0; i < focusCount; i++) {
        if (i != focusIndex) {
          Widget item = focusList[i];
          
          int distX = item.baseX + item.width / 2 - focusCenterX;
          int distY = item.baseY + item.height / 2 - focusCenterY;
          
          if ((distY > 0) && (distY >= item.height))
          {
            if (distX < 0) {
              distX = -distX;
            }
            if (distX == 0) {
              distX = 1;
            }
            if (distX * distX * distY < bestRating) {
              bestRating = distX * distX * distY;
              bestIndex = i;
            }
          }
        }
      }
      break;
    // Leftward candidates have a centre at least one item width to the left. The score dx * dy *
    // dy favours items in the same row. A zero dy becomes 1 so distance still decides among
    // aligned items. Example: an aligned item 40 away scores 40, while one 10 away but 20 off the
    // row scores 4000.
    case 6: 
      for (int i = 0; i < focusCount; i++) {
        if (i != focusIndex) {
          Widget item = focusList[i];
          
          int distX = item.baseX + item.width / 2 - focusCenterX;
          int distY = item.baseY + item.height / 2 - focusCenterY;
          
          if ((distX < 0) && (distX <= -item.width))
          {
            if (distY < 0) {
              distY = -distY;
            }
            distX = -distX;
            
            if (distY == 0) {
              distY = 1;
            }
            if (distX * distY * distY < bestRating) {
              bestRating = distX * distY * distY;
              bestIndex = i;
            }
          }
        }
      }
      break;
    // Rightward candidates are scored the same way.
    case 7: 
      for (int i = 0; i < focusCount; i++) {
        if (i != focusIndex) {
          Widget item = focusList[i];
          
          int distX = item.baseX + item.width / 2 - focusCenterX;
          int distY = item.baseY + item.height / 2 - focusCenterY;
          
          if ((distX >= 0) && (distX >= item.width))
          {
            if (distY < 0) {
              distY = -distY;
            }
            if (distY == 0) {
              distY = 1;
            }
            if (distX * distY * distY < bestRating) {
              bestRating = distX * distY * distY;
              bestIndex = i;
            }
          }
        }
      }
    }
    if (bestIndex != focusIndex) {
      focusList[focusIndex].setFocused(false);
      
      focusIndex = bestIndex;
      focusList[focusIndex].setFocused(true);
    }
    
    return 0;
  }
  
  /**
   * The first match wins, and the result is null when none match.
   */
  public final Widget findById(int id) {
    for (int i = 0; i < itemCount; i++) {
      if (items[i].getId() == id) {
        return items[i];
      }
    }
    
    return null;
  }
  
  public final Widget findByTag(int tag) {
    for (int i = 0; i < itemCount; i++) {
      if (items[i].tag == tag) {
        return items[i];
      }
    }
    
    return null;
  }
  
  /**
   * Grows the array by 12 slots when full, so the 13th item makes room for 24. Sets the item's
   * container and lastItem.
   */
  public final void addItem(Widget item) {
    item.container = this;
    lastItem = null;
    
    if (itemCount < itemCapacity) {
      items[(itemCount++)] = item;
      lastItem = item;
      
      return;
    }
    
    itemCapacity += 12;
    Widget[] newItems = new Widget[itemCapacity];
    
    if (items != null) {
      for (int i = 0; i < itemCount; i++) {
        newItems[i] = items[i];
      }
    }
    
    items = null;
    items = newItems;
    
    items[(itemCount++)] = item;
    lastItem = item;
    

    for (int index = itemCount; index < itemCapacity; index++) {
      items[index] = null;
    }
  }
  
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("m");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
