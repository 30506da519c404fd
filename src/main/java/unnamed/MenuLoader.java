package unnamed;

import com.garmevo.terrix.Application.GMidlet;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class MenuLoader {
        // asset table
        public int[][]         tables;
        public int             tableCount;
        private int     tableCapacity;
        public Image[]         images;
        public int             imageCount;
        private int     imageCapacity;
        public BitmapFont[]    fonts;
        public int             fontCount;
        private int     fontCapacity;
        public char[][]        texts;
        public int[]    textIds;
        public int      textCount;
        private int     textCapacity;
        // menu management
        public ItemGroup    rootMenu;
        public ItemGroup[]  menus;
        private int         menuCount;
        private int         menuCapacity;
        public ItemGroup           currentMenu;
        private ItemGroup   previousMenu;
        public Widget              currentItem;
        public Widget              activeItem;
        public int          defaultIndex;
        public BitmapFont          defaultFont;
        private int         pendingResult;
        public boolean             drawRoot;
        public boolean             active;
        public int                 clipX;
        public int                 clipY;
        public int                 clipWidth;
        public int                 clipHeight;
        public int          viewX;
        public int          viewBottom;
        public int          viewWidth;
        public int          scrollLimit;
        // scroll support
        public boolean             scrollable;
        public int                 scrollX;
        public int                 scrollY;
        public boolean loaded;
        public boolean enabled;
        // ——— internal loading state ———
        private InputStream stream;
        public ItemGroup    lastMenu = null;

        static {
                CalraRel.classLoaded("j");
        }

        public MenuLoader() {
                this.defaultFont = null;
                menus = null;
                this.fonts = null;
                this.texts = null;
                this.textIds = null;
                this.images = null;
                this.clear();
                this.defaultFont = new BitmapFont(null, null, 0, 0, 0);
                this.drawRoot = true;
                this.active = false;
                this.loaded = false;
                this.enabled = true;
                this.stream = null;
                this.activeItem = null;
                this.viewWidth = -1;
                this.scrollX = 0;
                this.scrollY = 0;
                this.scrollable = false;
        }
        // ------------------------------------------------------------------
        // Public API
        // ------------------------------------------------------------------
        /**
     * Reset all state: free menus, tables, images, fonts and texts and reset counters.
     */
        public final void clear() {
                if (this.rootMenu != null) {
                        this.rootMenu.clear();
                        this.rootMenu = null;
                }
                if (this.menus != null) {
                        for (int i = 0; i < this.menuCount; ++i) {
                                this.menus[i].clear();
                                this.menus[i] = null;
                        }
                }
                menus = null;
                menuCount = 0;
                menuCapacity = 0;
                if (this.tables != null) {
                        for (int i = 0; i < this.tableCount; ++i) {
                                this.tables[i] = null;
                        }
                }
                this.tables = null;
                this.tableCount = 0;
                this.tableCapacity = 0;
                if (this.images != null) {
                        for (int i = 0; i < this.imageCount; ++i) {
                                this.images[i] = null;
                        }
                }
                this.images = null;
                this.imageCount = 0;
                this.imageCapacity = 0;
                if (this.fonts != null) {
                        for (int i = 0; i < this.fontCount; ++i) {
                                this.fonts[i] = null;
                        }
                }
                this.fonts = null;
                this.fontCount = 0;
                this.fontCapacity = 0;
                this.defaultFont = null;
                this.textIds = null;
                this.texts = null;
                this.textCount = 0;
                this.textCapacity = 0;
                this.defaultIndex = 0;
                this.pendingResult = 0;
                this.currentMenu = null;
                this.previousMenu = null;
                this.pendingResult = 0;
                this.currentItem = null;
        }
        /**
     * Load a binary menu resource by its resource path.
     */
        public final boolean load(final String s) {
                return this.load(s.toCharArray());
        }
        /**
     * Dynamically load an image from the MIDlet resource path.
     */
        private static Image loadImage(final String s) {
                try {
                        return CalraRel.createImage(s, "j");
                }
                catch (final Exception ex) {
                        return null;
                }
        }
        /**
     * Parse XMMF menu data from the resource at the given path.
     */
        private boolean load(final char[] path) {
                int dirLength;
                int i;
                for (i = (dirLength = 0); i < path.length; ++i) {
                        if (path[i] == '/') {
                                dirLength = i + 1;
                        }
                }
                try {
                        this.stream = CalraRel.getResourceAsStream(GMidlet.canvas.getClass(), String.valueOf(path), "j");
                        if (this.readChar() == 'X' && this.readChar() == 'M' && this.readChar() == 'M' && this.readChar() == 'F') {
                                final short version = this.readShort();
                                if (version != 1) {
                                        return false;
                                }
                                this.defaultIndex = this.readShort();
                                final char[] name = new char[128];
                                final short fontsMax = this.readShort();
                                for (int j = 0; j < fontsMax; ++j) {
                                        final char nameLength;
                                        if ((nameLength = this.readChar()) == '\u0000') {
                                                this.readChar();
                                                break;
                                        }
                                        for (int k = 0; k < nameLength; ++k) {
                                                name[k] = this.readChar();
                                        }
                                        final short fontWidth = this.readShort();
                                        final short fontHeight = this.readShort();
                                        final short codeCount = this.readShort();
                                        final char[] codes = new char[codeCount];
                                        for (int l = 0; l < codeCount; ++l) {
                                                codes[l] = this.readChar();
                                        }
                                        BitmapFont font;
                                        if (fontWidth != 0) {
                                                font = new BitmapFont(loadImage(new StringBuffer().append(String.valueOf(path, 0, dirLength)).append(String.valueOf(name, 0, nameLength - 1)).toString()), BitmapFont.buildCharIndex(codes, codeCount, -1), codeCount, fontWidth, fontHeight);
                                        }
                                        else {
                                                final int[] widths = new int[codeCount];
                                                for (int c = 0; c < codeCount; ++c) {
                                                        widths[c] = (this.readChar() & 0xFF);
                                                }
                                                try {
                                                        font = new BitmapFont(loadImage(new StringBuffer().append(String.valueOf(path, 0, dirLength)).append(String.valueOf(name, 0, nameLength - 1)).toString()), BitmapFont.buildCharIndex(codes, codeCount, -1), codeCount, widths, fontHeight);
                                                }
                                                catch (final Exception ex) {
                                                        font = new BitmapFont(null, null, 0, 0, 0);
                                                }
                                        }
                                        this.addFont(font);
                                }
                                final short textsMax = this.readShort();
                                for (int t = 0; t < textsMax; ++t) {
                                        int textLength = this.readShort();
                                        if (textLength == 0) {
                                                break;
                                        }
                                        final int textId = this.readInt();
                                        final char[] text = new char[(textLength &= 16383) + 1];
                                        for (int c = 0; c < textLength; ++c) {
                                                text[c] = this.readChar();
                                        }
                                        text[textLength] = '\u0000';
                                        this.addText(textId, text);
                                }
                                final int sheetCount;
                                final FrameSheet[] sheets = new FrameSheet[sheetCount = this.readShort() + 2];
                                while (this.readShort() != 0) {
                                        final short sheetIndex = this.readShort();
                                        sheets[sheetIndex] = new FrameSheet();
                                        final char nameLength = this.readChar();
                                        for (int c = 0; c < nameLength; ++c) {
                                                name[c] = this.readChar();
                                        }
                                        final short frameCount;
                                        if ((frameCount = this.readShort()) <= 0) {
                                                int length = 127;
                                                for (int c = 0; c < 128; ++c) {
                                                        if (name[c] == '\0') {
                                                                length = c;
                                                                break;
                                                        }
                                                }
                                                sheets[sheetIndex].sliceFrames(loadImage(new StringBuffer().append(String.valueOf(path, 0, dirLength)).append(String.valueOf(name, 0, length)).toString()), 0, 0);
                                        }
                                        else {
                                                final int[] frames = new int[frameCount * 4];
                                                for (int c = 0; c < frameCount * 4; ++c) {
                                                        frames[c] = this.readShort();
                                                }
                                                sheets[sheetIndex].setFrames(loadImage(new StringBuffer().append(String.valueOf(path, 0, dirLength)).append(String.valueOf(name, 0, nameLength - 1)).toString()), frames, frameCount);
                                        }
                                }
                                final short imageMax = this.readShort();
                                for (int c = 0; c < imageMax && this.readShort() != 0; ++c) {
                                        final short sheetIndex = this.readShort();
                                        final short frame = this.readShort();
                                        if (sheets[sheetIndex] == null) {
                                                this.addImage(null);
                                        }
                                        if (frame == -1) {
                                                if (sheets[sheetIndex] != null) {
                                                        this.addImage(sheets[sheetIndex].image);
                                                }
                                        }
                                        else if (frame == -2) {
                                                final short borderWidth = this.readShort();
                                                final short borderHeight = this.readShort();
                                                final int[] borderFrames = new int[9];
                                                for (int f = 0; f < 9; ++f) {
                                                        borderFrames[f] = this.readShort();
                                                }
                                                if (sheets[sheetIndex] != null) {
                                                        this.addImage(buildBorderImage(sheets[sheetIndex], borderWidth, borderHeight, borderFrames));
                                                }
                                        }
                                        else if (sheets[sheetIndex] != null) {
                                                this.addImage(sheets[sheetIndex].createFrameImage(frame));
                                        }
                                }
                                for (int c = 0; c < sheetCount; ++c) {
                                        if (sheets[c] != null) {
                                                sheets[c].clear();
                                                sheets[c] = null;
                                        }
                                }
                                final short tableMax = this.readShort();
                                for (int c = 0; c < tableMax; ++c) {
                                        short pairCount;
                                        if ((pairCount = this.readShort()) == 0) {
                                                break;
                                        }
                                        final int[] table = new int[pairCount * 2 + 1];
                                        table[0] = pairCount;
                                        for (int e = 0; e < pairCount * 2; ++e) {
                                                table[e + 1] = this.readShort();
                                        }
                                        this.addTable(table);
                                }
                                final short rootIndex = this.readShort();
                                final short groupCount;
                                final ItemGroup[] groups = new ItemGroup[groupCount = this.readShort()];
                                for (int c = 0; c < groupCount; ++c) {
                                        groups[c] = new ItemGroup(this);
                                }
                                if (rootIndex >= 0) {
                                        this.setRootMenu(groups[rootIndex]);
                                }
                                for (int g = 0; g < groupCount; ++g) {
                                        while ((this.readShort() & 4095) > 0) {
                                                final short type = this.readShort();
                                                final int tag = this.readInt();
                                                final boolean visible = this.readChar() != 0;
                                                final short posX = this.readShort();
                                                final short posY = this.readShort();
                                                final short itemWidth = this.readShort();
                                                final short itemHeight = this.readShort();
                                                final short enterAnimation = this.readShort();
                                                final int enterFrom = this.readInt();
                                                final int enterTo = this.readInt();
                                                final boolean enterLoop = this.readChar() != 0;
                                                final short leaveAnimation = this.readShort();
                                                final int leaveFrom = this.readInt();
                                                final int leaveTo = this.readInt();
                                                final boolean leaveLoop = this.readChar() != 0;
                                                final short primaryAttribute = this.readShort();
                                                final short secondaryAttribute = this.readShort();
                                                this.readShort();
                                                this.readShort();
                                                final short flags = this.readShort();
                                                if (type != 5) {
                                                        final char labelLength = this.readChar();
                                                        for (int c = 0; c < labelLength; ++c) {
                                                                name[c] = this.readChar();
                                                        }
                                                        name[labelLength] = '\u0000';
                                                }
                                                ItemGroup target = null;
                                                switch (type) {
                                                        case 2: {
                                                                final int itemId = this.readInt();
                                                                final short targetIndex = this.readShort();
                                                                final short normalImage = this.readShort();
                                                                final short focusedImage = this.readShort();
                                                                if (targetIndex >= 0) {
                                                                        target = groups[targetIndex];
                                                                }
                                                                groups[g].addItem(new LabelItem(posX, posY, name, normalImage, focusedImage, itemWidth, itemHeight, flags, target, itemId));
                                                                groups[g].lastItem.setAttribute(83886081, primaryAttribute);
                                                                groups[g].lastItem.setAttribute(83886082, secondaryAttribute);
                                                                break;
                                                        }
                                                        case 3: {
                                                                final int itemId = this.readInt();
                                                                groups[g].addItem(new ImageLabel(posX, posY, name, itemWidth, itemHeight, flags, itemId));
                                                                groups[g].lastItem.setAttribute(33554433, this.readShort());
                                                                groups[g].lastItem.setAttribute(33554434, primaryAttribute);
                                                                groups[g].lastItem.setAttribute(33554435, secondaryAttribute);
                                                                final short idleImage = this.readShort();
                                                                final short activeImage = this.readShort();
                                                                groups[g].lastItem.setAttribute(33554436, idleImage);
                                                                groups[g].lastItem.setAttribute(33554437, activeImage);
                                                                break;
                                                        }
                                                        case 5: {
                                                                final short textLength = this.readShort();
                                                                final char[] text = new char[textLength];
                                                                for (int c = 0; c < textLength; ++c) {
                                                                        text[c] = this.readChar();
                                                                }
                                                                this.readInt();
                                                                groups[g].addItem(new TextBox(posX, posY, text, itemWidth, itemHeight, flags));
                                                                groups[g].lastItem.setAttribute(16777217, this.readShort());
                                                                groups[g].lastItem.setAttribute(16777218, this.readInt());
                                                                groups[g].lastItem.setAttribute(16777222, primaryAttribute);
                                                                groups[g].lastItem.setAttribute(16777224, this.readShort());
                                                                groups[g].lastItem.setAttribute(16777235, this.readShort());
                                                                groups[g].lastItem.setAttribute(16777234, -this.readShort());
                                                                break;
                                                        }
                                                        default: {
                                                                return false;
                                                        }
                                                }
                                                groups[g].lastItem.tag = tag;
                                                groups[g].lastItem.visible = visible;
                                                groups[g].lastItem.focusable = ((0x1000 & flags) == 0x0);
                                                groups[g].lastItem.setEnterAnimation(enterAnimation, enterTo, enterFrom, enterLoop);
                                                groups[g].lastItem.setLeaveAnimation(leaveAnimation, leaveTo, leaveFrom, leaveLoop);
                                        }
                                        this.addMenu(groups[g]);
                                }
                                this.stream.close();
                                return true;
                        }
                }
                catch (final Exception ex2) {
                        return false;
                }
                return false;
        }
        private char readChar() {
                try {
                        return (char)this.stream.read();
                }
                catch (final Exception ex) {
                        return '\0';
                }
        }
        private short readShort() {
                try {
                        return (short)(this.stream.read() & 255 | (this.stream.read() & 255) << 8);
                }
                catch (final Exception ex) {
                        return 0;
                }
        }
        private int readInt() {
                try {
                        return this.stream.read() & 255 | (this.stream.read() & 255) << 8 | (this.stream.read() & 255) << 16 | (this.stream.read() & 255) << 24;
                }
                catch (final Exception ex) {
                        return 0;
                }
        }
        /**
     * Advance the animations of the previous and current menus by the elapsed time.
     */
        public final void advance(final int ms) {
                if (this.previousMenu != null) {
                        this.previousMenu.advance(ms, false);
                }
                if (this.currentMenu != null) {
                        this.currentMenu.advance(ms, true);
                }
        }
        /**
     * Draw active menu stack within current clip.
     */
        public final void paint(final Graphics graphics) {
                this.clipX = graphics.getClipX();
                this.clipY = graphics.getClipY();
                this.clipWidth = graphics.getClipWidth();
                this.clipHeight = graphics.getClipHeight();
                if (this.viewWidth == -1) {
                        this.viewX = this.clipX;
                        this.viewWidth = this.clipWidth;
                        this.viewBottom = this.clipY + this.clipHeight;
                        for (int i = 0; i < this.menuCount; ++i) {
                                if (this.menus[i].focusList != null) {
                                        for (int j = 0; j < this.menus[i].focusList.length; ++j) {
                                                if ((0x800 & this.menus[i].focusList[j].layoutFlags) != 0x0 && this.menus[i].focusList[j].top < this.viewBottom) {
                                                        this.viewBottom = this.menus[i].focusList[j].top;
                                                }
                                        }
                                }
                        }
                        this.scrollLimit = this.clipHeight - this.viewBottom - 8;
                }
                if (this.rootMenu != null && this.drawRoot) {
                        this.rootMenu.paint(graphics, true);
                }
                if (this.previousMenu != null && !this.previousMenu.paint(graphics, false)) {
                        this.previousMenu = null;
                }
                if (this.currentMenu != null) {
                        this.currentMenu.paint(graphics, true);
                }
                graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }
        /**
     * Handle a key command. Returns the current menu's navigation result or 0.
     */
        public final int handleKey(int key) {
                if (this.currentMenu == null) {
                        return 0;
                }
                if (this.currentMenu.focusList == null) {
                        if (key == 2) {
                                key = 8;
                        }
                }
                else if (this.currentMenu.focusList.length <= 1 && key == 2) {
                        key = 8;
                }
                int command = 0;
                if (key == 8) {
                        command = this.currentMenu.softKey1Command;
                }
                if (key == 9) {
                        command = this.currentMenu.softKey2Command;
                }
                if ((command & 0x8000) != 0x0) {
                        this.selectMenu(this.menus[command & 0x7FFF]);
                        return 0;
                }
                if (command == 16384) {
                        this.handleKey(2);
                        return 0;
                }
                if (command != 0) {
                        this.pendingResult = command;
                        this.currentItem = this.currentMenu.findById(command);
                        return 0;
                }
                if (this.activeItem != null) {
                        if (key == 2) {
                                this.activeItem = null;
                                if (this.currentMenu.focusList.length <= 1) {
                                        this.selectMenu(this.menus[0]);
                                }
                                return 0;
                        }
                        this.activeItem.onCommand(key);
                        return 0;
                }
                else {
                        if (this.currentMenu == null) {
                                return 0;
                        }
                        this.pendingResult = this.currentMenu.navigate(key);
                        this.updateScroll();
                        return this.pendingResult;
                }
        }
        private void updateScroll() {
                if (this.lastMenu != this.currentMenu) {
                        this.lastMenu = this.currentMenu;
                        return;
                }
                if (this.currentMenu.focusList == null) {
                        return;
                }
                final Widget widget;
                if (((widget = this.currentMenu.focusList[this.currentMenu.focusIndex]).layoutFlags & 0x800) == 0x0) {
                        return;
                }
                if (widget.baseX + this.scrollX < this.viewX) {
                        this.scrollX = this.viewX - widget.baseX;
                }
                else if (widget.baseX + widget.width + this.scrollX > this.viewX + this.viewWidth) {
                        this.scrollX = this.viewX + this.viewWidth - (widget.baseX + widget.width);
                }
                if (widget.baseY + this.scrollY < this.viewBottom) {
                        this.scrollY = this.viewBottom - widget.baseY;
                }
                else if (widget.baseY + widget.height + this.scrollY > this.viewBottom + this.scrollLimit) {
                        this.scrollY = this.viewBottom + this.scrollLimit - (widget.baseY + widget.height);
                }
        }
        /**
     * Locate a widget by its id across all menus.
     */
        public final Widget findItem(final int tag) {
                if (tag == 0) {
                        return null;
                }
                for (int i = 0; i < this.menuCount; ++i) {
                        final Widget byTag;
                        if ((byTag = this.menus[i].findByTag(tag)) != null) {
                                return byTag;
                        }
                }
                return null;
        }
        /**
     * Retrieve and clear last pending selection result id.
     */
        public final int takePendingResult() {
                final int pendingResult = this.pendingResult;
                this.pendingResult = 0;
                return pendingResult;
        }
        /**
     * Get raw text buffer by id, or null if absent.
     */
        public final char[] getText(final int id) {
                for (int i = 0; i < this.textCount; ++i) {
                        if (this.textIds[i] == id) {
                                return this.texts[i];
                        }
                }
                return null;
        }
        /**
     * Select menu by index within menus array.
     */
        public final boolean selectMenuByIndex(final int index) {
                if (index >= 0 && index < this.menuCount) {
                        this.previousMenu = this.currentMenu;
                        if (this.previousMenu != null) {
                                this.previousMenu.deactivate();
                        }
                        this.currentMenu = this.menus[index];
                        if (this.currentMenu != null) {
                                this.currentMenu.activate();
                        }
                        return true;
                }
                return false;
        }
        /**
     * Select the given menu if it is one of the loaded menus.
     */
        public final boolean selectMenu(final ItemGroup itemGroup) {
                if (itemGroup == null) {
                        return false;
                }
                for (int i = 0; i < this.menuCount; ++i) {
                        if (this.menus[i] == itemGroup) {
                                this.previousMenu = this.currentMenu;
                                if (this.previousMenu != null) {
                                        this.previousMenu.deactivate();
                                }
                                this.currentMenu = itemGroup;
                                if (this.currentMenu != null) {
                                        this.currentMenu.activate();
                                }
                                return true;
                        }
                }
                return false;
        }
        private void setRootMenu(final ItemGroup rootMenu) {
                if (rootMenu != null) {
                        rootMenu.owner = this;
                }
                this.rootMenu = rootMenu;
        }
        private boolean addMenu(final ItemGroup itemGroup) {
                if (itemGroup == null) {
                        return false;
                }
                itemGroup.owner = this;
                itemGroup.rebuildFocusList();
                if (this.menuCount < this.menuCapacity) {
                        this.menus[this.menuCount++] = itemGroup;
                        return true;
                }
                this.menuCapacity += 12;
                final ItemGroup[] grown = new ItemGroup[this.menuCapacity];
                for (int i = 0; i < this.menuCount; ++i) {
                        grown[i] = this.menus[i];
                }
                grown[this.menuCount++] = itemGroup;
                for (int j = this.menuCount; j < this.menuCapacity; ++j) {
                        grown[j] = null;
                }
                this.menus = null;
                this.menus = grown;
                if (this.menuCount == 1) {
                        this.selectMenu(itemGroup);
                }
                return true;
        }
        private boolean addFont(final BitmapFont bitmapFont) {
                if (this.fontCount < this.fontCapacity) {
                        this.fonts[this.fontCount++] = bitmapFont;
                        return true;
                }
                this.fontCapacity += 8;
                final BitmapFont[] grown = new BitmapFont[this.fontCapacity];
                for (int i = 0; i < this.fontCount; ++i) {
                        grown[i] = this.fonts[i];
                }
                grown[this.fontCount++] = bitmapFont;
                for (int j = this.fontCount; j < this.fontCapacity; ++j) {
                        grown[j] = null;
                }
                this.fonts = null;
                this.fonts = grown;
                return true;
        }
        private boolean addText(final int id, final char[] text) {
                if (this.textCount < this.textCapacity) {
                        this.textIds[this.textCount] = id;
                        this.texts[this.textCount] = text;
                        ++this.textCount;
                        return true;
                }
                this.textCapacity += 8;
                final char[][] newTexts = new char[this.textCapacity][];
                final int[] newIds = new int[this.textCapacity];
                for (int i = 0; i < this.textCount; ++i) {
                        newTexts[i] = this.texts[i];
                        newIds[i] = this.textIds[i];
                }
                newIds[this.textCount] = id;
                newTexts[this.textCount] = text;
                ++this.textCount;
                for (int j = this.textCount; j < this.textCapacity; ++j) {
                        newTexts[j] = null;
                        newIds[j] = 0;
                }
                this.texts = null;
                this.texts = newTexts;
                this.textIds = null;
                this.textIds = newIds;
                return true;
        }
        /**
     * Set or clear the item that receives key commands directly.
     */
        public final void setActiveItem(final Widget activeItem) {
                if (this.activeItem != null) {
                        if (this.activeItem.highlighted) {
                                this.activeItem.setFocused(false);
                        }
                        this.activeItem = null;
                }
                if (activeItem == null || !activeItem.isSelectable()) {
                        return;
                }
                if (!activeItem.highlighted) {
                        activeItem.setFocused(true);
                }
                this.activeItem = activeItem;
        }
        private boolean growImages(final int imageCapacity) {
                if (imageCapacity < this.imageCount) {
                        return false;
                }
                this.imageCapacity = imageCapacity;
                final Image[] grown = new Image[this.imageCapacity];
                for (int i = 0; i < this.imageCount; ++i) {
                        grown[i] = this.images[i];
                }
                for (int j = this.imageCount; j < this.imageCapacity; ++j) {
                        grown[j] = null;
                }
                this.images = null;
                this.images = grown;
                return true;
        }
        private int addImage(final Image image) {
                if (this.imageCount < this.imageCapacity) {
                        this.images[this.imageCount] = image;
                        return this.imageCount++;
                }
                this.imageCapacity += 8;
                if (!this.growImages(this.imageCapacity)) {
                        return -1;
                }
                this.images[this.imageCount] = image;
                return this.imageCount++;
        }
        private boolean addTable(final int[] table) {
                if (this.tableCount < this.tableCapacity) {
                        this.tables[this.tableCount++] = table;
                        return true;
                }
                this.tableCapacity += 8;
                final int[][] grown = new int[this.tableCapacity][];
                for (int i = 0; i < this.tableCount; ++i) {
                        grown[i] = this.tables[i];
                }
                grown[this.tableCount++] = table;
                for (int j = this.tableCount; j < this.tableCapacity; ++j) {
                        grown[j] = null;
                }
                this.tables = null;
                this.tables = grown;
                return true;
        }
        /**
     * Get font by index: -2 gives the default font, other negatives the font at defaultIndex;
     * out of range falls back to the default font.
     */
        public final BitmapFont getFont(int defaultIndex) {
                if (defaultIndex == -2) {
                        return this.defaultFont;
                }
                if (defaultIndex < 0) {
                        defaultIndex = this.defaultIndex;
                }
                if (defaultIndex >= 0 && defaultIndex < this.fontCount && this.fonts != null) {
                        return this.fonts[defaultIndex];
                }
                return this.defaultFont;
        }
        /**
     * Get image by index or null if out of range.
     */
        public final Image getImage(final int index) {
                if (index >= 0 && index < this.imageCount && this.images != null) {
                        return this.images[index];
                }
                return null;
        }
        /**
     * Get table by index or null if out of range.
     */
        public final int[] getTable(final int index) {
                if (index >= 0 && index < this.tableCount && this.tables != null) {
                        return this.tables[index];
                }
                return null;
        }
        private static Image buildBorderImage(final FrameSheet frameSheet, final int width, final int height, final int[] frames) {
                if (frameSheet == null || width == 0 || height == 0 || frames == null) {
                        return null;
                }
                final Image image;
                final Graphics graphics = (image = Image.createImage(width, height)).getGraphics();
                graphics.setColor(65280);
                graphics.fillRect(0, 0, width, height);
                final int topLeftWidth = frameSheet.getFrameWidth(frames[0]);
                final int leftWidth = frameSheet.getFrameWidth(frames[3]);
                final int bottomLeftWidth = frameSheet.getFrameWidth(frames[6]);
                final int topRightWidth = frameSheet.getFrameWidth(frames[2]);
                final int rightWidth = frameSheet.getFrameWidth(frames[5]);
                final int bottomRightWidth = frameSheet.getFrameWidth(frames[8]);
                final int topHeight = frameSheet.getFrameHeight(frames[1]);
                final int bottomHeight = frameSheet.getFrameHeight(frames[7]);
                final int topWidth = frameSheet.getFrameWidth(frames[1]);
                int bottomWidth = frameSheet.getFrameWidth(frames[7]);
                final int leftHeight = frameSheet.getFrameHeight(frames[3]);
                final int rightHeight = frameSheet.getFrameHeight(frames[5]);
                final int centerWidth = frameSheet.getFrameWidth(frames[4]);
                final int centerHeight = frameSheet.getFrameHeight(frames[4]);
                if (centerWidth > 0 && centerHeight > 0) {
                        for (int i = 0; i < height - topHeight - bottomHeight; i += centerHeight) {
                                for (int j = 0; j < width - leftWidth - rightWidth; j += centerWidth) {
                                        frameSheet.drawFrame(graphics, leftWidth + j, topHeight + i, frames[4]);
                                }
                        }
                }
                if (topWidth > 0) {
                        for (int k = 0; k < width - topLeftWidth - topRightWidth; k += topWidth) {
                                frameSheet.drawFrame(graphics, topLeftWidth + k, 0, frames[1]);
                        }
                }
                if (bottomWidth > 0) {
                        for (int l = 0; l < width - bottomLeftWidth - bottomRightWidth; l += bottomWidth) {
                                frameSheet.drawFrame(graphics, bottomLeftWidth + l, height - bottomHeight, frames[7]);
                        }
                }
                if (leftHeight > 0) {
                        for (int y = 0; y < height - topHeight - bottomHeight; y += leftHeight) {
                                frameSheet.drawFrame(graphics, 0, topHeight + y, frames[3]);
                        }
                }
                if (rightHeight > 0) {
                        for (int y = 0; y < height - topHeight - bottomHeight; y += rightHeight) {
                                frameSheet.drawFrame(graphics, width - rightWidth, topHeight + y, frames[5]);
                        }
                }
                frameSheet.drawFrame(graphics, 0, 0, frames[0]);
                frameSheet.drawFrame(graphics, width - topRightWidth, 0, frames[2]);
                frameSheet.drawFrame(graphics, 0, height - bottomHeight, frames[6]);
                frameSheet.drawFrame(graphics, width - bottomRightWidth, height - bottomHeight, frames[8]);
                return image;
        }

    public static void staticClinitSuperClone(){
        CalraRel.classLoaded("j");
    }

    public static void staticSuperCleaningRoutine(){

    }
}
