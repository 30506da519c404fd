package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * A focusable label with normal and focused image and font handles. Selecting it opens targetMenu.
 */
public final class LabelItem
  extends Widget
{
  public int normalFont;
  public int focusedFont;
  public int normalImage;
  public int focusedImage;
  public int index;
  public char[] text;
  public ItemGroup targetMenu;
  
  static {
    CalraRel.classLoaded("n");
  }
  
  /**
   * A negative width or height is resolved from the content at the first draw.
   */
  public LabelItem(int naturalX, int naturalY, char[] menuText, int inactiveImage, int activeImage, int width, int height, int flags, ItemGroup menu, int id)
  {
    normalImage = inactiveImage;
    focusedImage = activeImage;
    
    left = naturalX;
    top = naturalY;
    this.width = width;
    this.height = height;
    layoutFlags = flags;
    targetMenu = menu;
    index = id;
    
    normalFont = -1;
    focusedFont = -1;
    
    text = null;
    if (menuText != null) {
      // copy with a terminating zero char
      text = new char[menuText.length + 1];
      for (int i = 0; i < menuText.length; i++) {
        text[i] = menuText[i];
      }
      text[menuText.length] = '\000';
    }
  }
  
  public final void release() {
    text = null;
    
    clearAnimations();
  }
  
  public final boolean paint(Graphics g) {
    if (!drawItem(g)) {
      
      return false;
    }
    
    // The outline marks a highlighted item once the owner is loaded, except for the item that is
    // active.
    if ((highlighted == true) && (container.owner.loaded == true) && (this != container.owner.activeItem))
    {
      g.setColor(16777215);
      
      g.setClip(left - 1, top - 1, width + 2, height + 2);
      
      g.drawRect(left - 1, top - 1, width + 1, height + 1);
    }
    
    ItemGroup.drawImage(g, drawX, drawY, container.owner.getImage(highlighted == false ? normalImage : focusedImage));
    

    if (text != null) {
      BitmapFont f = container.owner.getFont(highlighted == true ? focusedFont : normalFont);
      // The low two flag bits place the text: 2 at the right of the content area, 3 centred. The
      // shift binds after the subtraction, so centring halves the slack: content 60 and text 40
      // move it by 10.
      if ((layoutFlags & 0x3) == 2) {
        drawX += getContentWidth() - f.measureText(text);
      } else if ((layoutFlags & 0x3) == 3) {
        drawX += getContentWidth() - f.measureText(text) >> 1;
      }
      // The same applies vertically: 32 is bottom and 48 is middle, using the font's line height.
      if ((layoutFlags & 0x30) == 32) {
        drawY += getContentHeight() - f.lineHeight;
      } else if ((layoutFlags & 0x30) == 48) {
        drawY += getContentHeight() - f.lineHeight >> 1;
      }
      ItemGroup.drawTextLine(g, container.owner.getFont(highlighted == false ? normalFont : focusedFont), drawX, drawY, text);
    }
    
    return true;
  }
  
  /**
   * The wider of the two images. With no image, it is the text width in the normal font.
   */
  public final int getContentWidth()
  {
    Image img = container.owner.getImage(normalImage);
    if (img == null) {
      img = container.owner.getImage(focusedImage);
    }
    if (img == null) {
      return container.owner.getFont(normalFont).measureText(text);
    }
    int width = img.getWidth();
    
    img = container.owner.getImage(focusedImage);
    if (img == null) {
      return width;
    }
    int width2 = img.getWidth();
    if (width >= width2) {
      return width;
    }
    return width2;
  }
  
  /**
   * The taller of the two images, or the height field when there is no image.
   */
  public final int getContentHeight()
  {
    Image img = container.owner.getImage(normalImage);
    if (img == null) {
      img = container.owner.getImage(focusedImage);
    }
    if (img == null) {
      return height;
    }
    int height = img.getHeight();
    
    img = container.owner.getImage(focusedImage);
    if (img == null) {
      return height;
    }
    int height2 = img.getHeight();
    if (height >= height2) {
      return height;
    }
    return height2;
  }
  
  public final ItemGroup getContainer()
  {
    return targetMenu;
  }
  
  public final int getIndex() {
    return index;
  }
  
  /**
   * The id and the index are the same value.
   */
  public final int getId() {
    return index;
  }
  
  public final boolean isFocusable() {
    return true;
  }
  
  public final boolean isSelectable() {
    return false;
  }
  
  public final void onCommand(int cmd) {}
  
  public final void setFocused(boolean focus)
  {
    highlighted = focus;
  }
  
  /**
   * Returns false for attribute ids this item does not handle.
   */
  public final boolean setAttribute(int attrib, int value) {
    switch (attrib) {
    case 83886081: 
      normalFont = value;
      return true;
    case 83886082: 
      focusedFont = value;
      return true;
    case 83886083: 
      normalImage = value;
      return true;
    case 83886084: 
      focusedImage = value;
      return true;
    }
    return false;
  }
  
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("n");
  }
  
  public static void staticSuperCleaningRoutine() {}
}
