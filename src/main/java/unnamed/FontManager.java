/*
 * Gives access to the app's bundled fonts as Typeface objects. Each FontType constant pairs a
 * numeric id with an asset path and loads its Typeface from the application's assets on first use.
 * The loaded Typeface is then kept in the constant and reused. FontManager is a lazily created
 * singleton whose methods return bold, regular or id-selected fonts by way of those constants.
 */
package unnamed;

import android.graphics.Typeface;

import com.galvidex.coreui.app.PingerApplication;

public class FontManager {
    
    public enum FontType {
    	
    	BLACK(1, "fonts/SourceSansPro-Black.ttf"),
    	BLACK_ITALIC(2, "fonts/SourceSansPro-BlackItalic.ttf"),
    	BOLD(3, "fonts/SourceSansPro-Bold.ttf"),
    	BOLD_ITALIC(4, "fonts/SourceSansPro-BoldItalic.ttf"),
    	EXTRA_LIGHT(5, "fonts/SourceSansPro-ExtraLight.ttf"),  	
    	EXTRA_LIGHT_ITALIC(6, "fonts/SourceSansPro-ExtraLightItalic.ttf"),
    	ITALIC(7, "fonts/SourceSansPro-Italic.ttf"),
    	LIGHT(8, "fonts/SourceSansPro-Light.ttf"),
    	LIGHT_ITALIC(9, "fonts/SourceSansPro-LightItalic.ttf"),
    	REGULAR(10, "fonts/SourceSansPro-Regular.ttf"),
    	SEMI_BOLD(11, "fonts/SourceSansPro-Semibold.ttf"),
    	SEMI_BOLD_ITALIC(12, "fonts/SourceSansPro-SemiboldItalic.ttf"),
    	COURIER(13, "fonts/CourierNewBold.ttf");
    	
    	/**
    	 * Ids run from 1 to 13, each used once, so the lookup by id finds at most one constant.
    	 */
    	private int font;
    	private Typeface typeface;
    	private String fontPath;
    	
    	private FontType(int font, String fontPath){
    		this.font = font;
    		this.fontPath = fontPath;
    	}
    	
    	public Typeface getTypeface() {
        	// The Typeface is created on the first call and kept in the enum constant, so each
        	// font file is loaded at most once per process.
        	if (this.typeface == null) {
                this.typeface = Typeface.createFromAsset(PingerApplication.getInstance().getAssets(), fontPath);
            }
        	return this.typeface;
        }
        
        /**
         * Performs a linear scan over the constants; for example, id 10 returns REGULAR. For an id
         * outside 1 to 13, the loop finds nothing and the method returns null after the
         * Checks.require call.
         */
        public static FontType getFontConfig(final int font) {
            for (FontType fontType : FontType.values()) {
                if (fontType.getFont() == font) {
                    return fontType;
                }
            }
            Checks.require(false, "Get font config should never return null!");
            return null;
        }

		public int getFont() {
			return font;
		}


		public String getFontPath() {
			return fontPath;
		}

    }

    private static FontManager instance;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }
    
    public Typeface getBoldTypeface(){
    	return FontType.BOLD.getTypeface();
    }

    public FontType getRegularType() {
    	return FontType.REGULAR;
    }

    public Typeface getRegularTypeface() {
        return getRegularType().getTypeface();
    }
    
    public String getRegularFontPath(){
    	return getRegularType().getFontPath();
    }
    
    /**
     * The id must be one of the constants' ids, because the result of getFontConfig is
     * dereferenced directly.
     */
    public Typeface getTypefaceByFont(int font) {
    	return FontType.getFontConfig(font).getTypeface();
    }

}
