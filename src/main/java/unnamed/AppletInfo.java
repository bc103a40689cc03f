/*
 * Abstract media source that carries a card's ten display values: five are set by the short
 * constructor, five more by the long one, and the rest through setters. The alias accessors at the
 * end read and write the same ten fields, so a value set under one name is seen under every other
 * name for that slot.
 */
package unnamed;

public abstract class AppletInfo extends MediaTypeSource
{
   private String title;
   private String subtitle;
   private String imageUrl;
   private int position;
   private int index;
   private String description;
   private String linkUrl;
   private String extra;
   private String footer;
   private String badge;

   /**
    * Leaves every string null and index and position 0.
    */
   public AppletInfo()
   {
   }
   
   public AppletInfo( String title, int index, int position, String subtitle, String imageUrl )
   {
      super();
      this.title = title;
      this.index = index;
      this.position = position;
      this.subtitle = subtitle;
      this.imageUrl = imageUrl;
   }

   /**
    * Chains to the five-argument constructor first, so title, index, position, subtitle and
    * imageUrl are set before the other five.
    */
   public AppletInfo( String title, int index, int position, String subtitle, String imageUrl, String description, String linkUrl, String extra, String footer, String badge )
   {
      this( title, index, position, subtitle, imageUrl );
      this.description = description;
      this.linkUrl = linkUrl;
      this.extra = extra;
      this.footer = footer;
      this.badge = badge;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle( String title )
   {
      this.title = title;
   }

   public void setSubtitle( String subtitle )
   {
      this.subtitle = subtitle;
   }
   
   public String getSubtitle()
   {
      return subtitle;
   }

   public void setPosition( int position )
   {
      this.position = position;
   }

   public int getPosition()
   {
      return position;
   }
   
   public void setIndex( int index )
   {
      this.index = index;
   }
   
   public int getIndex()
   {
      return index;
   }

   /**
    * imageUrl has no setter here; only the constructors assign it.
    */
   public String getImageUrl()
   {
      return imageUrl;
   }
   
   public void setFooter( String footer ){
	   this.footer= footer;
   }
   
   public void setDescription( String description ){
	   this.description = description;
   }
   
   public String getDescription(){
	   return this.description;
   }
   
   public void setBadge( String badge ){
	   this.badge = badge;
   }
   
   public String getLinkUrl() {
	return linkUrl;
   }

   public void setLinkUrl(String linkUrl) {
	this.linkUrl = linkUrl;
   }

   public String getFooter() {
	return footer;
   }

   public String getExtra() {
	return extra;
   }

   public void setExtra(String extra) {
	this.extra = extra;
   }

   public String getBadge(){
	   return this.badge;
   }

   // The image and video cards keep their fields in the slots above: text in title, font in
   // subtitle, the system url in imageUrl, the preview size in index and position, and the song
   // url, store url, song, album and artist in description, linkUrl, extra, footer and badge.
   public String getText() { return title; }
   /**
    * Setting text replaces the title, so getTitle returns the new text.
    */
   public void setText(String text) { this.title = text; }
   public String getFontName() { return subtitle; }
   public void setFontFamily(String fontName) { this.subtitle = fontName; }
   public String getSystemUrl() { return imageUrl; }
   public String getUrl() { return imageUrl; }
   /**
    * Width and preview width share the index field, as height and preview height share position:
    * setWidth(320) makes getIndex, getImageWidth and getPreviewImageWidth all return 320.
    */
   public int getImageWidth() { return index; }
   public int getPreviewImageWidth() { return index; }
   public void setWidth(int width) { this.index = width; }
   public int getImageHeight() { return position; }
   public int getPreviewImageHeight() { return position; }
   public void setHeight(int height) { this.position = height; }
   /**
    * Each of the following pairs reuses one of the five long-constructor fields; for example
    * setSongName("x") makes getExtra() return "x" too.
    */
   public String getSongUrl() { return description; }
   public void setPreviewAudioUrl(String url) { this.description = url; }
   public String getItunesBuySongUrl() { return linkUrl; }
   public void setStoreUrl(String url) { this.linkUrl = url; }
   public String getSongTitle() { return extra; }
   public void setSongName(String name) { this.extra = name; }
   public String getAlbumTitle() { return footer; }
   public void setAlbumName(String name) { this.footer = name; }
   public String getArtistName() { return badge; }
   public void setArtistName(String name) { this.badge = name; }
}
