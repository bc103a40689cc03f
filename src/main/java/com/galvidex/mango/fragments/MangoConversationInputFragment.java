/*
 * Turns a composed Layer into a video, image or light message, adds a caption, builds its payload,
 * records analytics and dispatches it. sendMessage drives the flow: createRichMessage picks the
 * message type from the layer kind, and fillMusicData copies text, size and any song details into
 * combo messages. The new message is stored in currentMessage before the caption and payload steps
 * run on getRichMessage(), which reads the base message from the parent class. buildCaption
 * fetches three caption prefixes from the application and picks one by content kind.
 */
package com.galvidex.mango.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.mango.views.layers.LayerPicture;
import com.galvidex.mango.views.layers.LayerVideo;
import com.pop.messenger.R;

import java.util.logging.Level;

import org.json.JSONException;

import unnamed.AbstractMangoMessageSender;
import unnamed.AnalyticsManager;
import unnamed.AppLogger;
import unnamed.Assertions;
import unnamed.BaseMessage;
import unnamed.Checks;
import unnamed.CommunicationsRequest;
import unnamed.ComboRichMessage;
import unnamed.ContactIdentifier;
import unnamed.ContentType;
import unnamed.ConversationIntentHandler;
import unnamed.DebugFlags;
import unnamed.ImageComboMessage;
import unnamed.ImageContent;
import unnamed.Layer;
import unnamed.LightContent;
import unnamed.LightMessage;
import unnamed.MangoImageItem;
import unnamed.MangoMessageSenderFactory;
import unnamed.MangoVideoContent;
import unnamed.MessageSender;
import unnamed.MiscHelpers;
import unnamed.PhoneAddress;
import unnamed.Payload;
import unnamed.PictureLayer;
import unnamed.RichMessageBase;
import unnamed.SizedLayer;
import unnamed.TextLayer;
import unnamed.ThemeItem;
import unnamed.VideoComboMessage;
import unnamed.VideoContent;
import unnamed.VideoRichMessageInfo;

public class MangoConversationInputFragment extends ConversationIntentHandler {
   /**
    * Eight signed steps consumed by decodeString; a call may read at most these eight entries.
    */
   private static final byte[] decodeKey = new byte[]{-2, 15, -33, 33, -2, -9, 5, -7};

   /**
    * The cast accepts only RichMessageBase messages; anything else throws ClassCastException
    * before a sender is looked up.
    */
   protected AbstractMangoMessageSender createInputModel(BaseMessage message) {
      return MangoMessageSenderFactory.getSender(((RichMessageBase)message).getContentType());
   }

   @Override
   protected BaseMessage createEmptyMessage() {
      // No empty message is supplied, so callers get null.
      return null;
   }

   @Override
   protected BaseMessage createMessage(ContactIdentifier contact) {
      // A fresh MangoImageItem is created for each call, so messages built here share no image
      // state.
      return new ImageComboMessage(this.threadId, new ImageContent(new MangoImageItem()), contact);
   }

   @Override
   protected MessageSender createSender(BaseMessage message) {
      return this.createInputModel(message);
   }

   // Rebuilds an obfuscated identifier from decodeKey.
   private static String decodeString(int index, int offset, int length) {
      byte[] key = MangoConversationInputFragment.decodeKey;
      int position = 0;
      // The output has length + 9 bytes, so the calls in buildCaption, which pass length 0, yield
      // nine bytes.
      int size = length + 9;
      // The first byte is offset + 103, and each later byte is the previous value plus the next
      // key entry.
      int value = offset + 103;
      byte[] bytes = new byte[size];
      if(key == null) {
         value = size + index++;
      }

      // Each pass writes one byte and then reads key[index], so size - 1 entries are read starting
      // at index; index + length + 8 must not exceed eight, or an ArrayIndexOutOfBoundsException
      // follows.
      while(true) {
         bytes[position] = (byte)value;
         if(++position >= size) {
            // The two-argument String constructor makes each char from one byte with a zero high
            // byte.
            return new String(bytes, 0);
         }

         byte delta = key[index];
         index++;
         value += delta;
      }
   }

   /**
    * Records analytics for a sent layer: a text or no-text event, a per-kind detail event, then a
    * music background event.
    */
   private void logSentMessageEvents(Layer layer) {
      // The empty flag is reused below to choose the image event labels.
      boolean empty = TextUtils.isEmpty(layer.getText());
      if(empty) {
         AnalyticsManager.getInstance().logFlurryEvent("Sent Message without Text");
      } else {
         AnalyticsManager.getInstance().recordEventParam("Sent Message with Text", "Font Type", layer.getType().getDisplayName(), true);
      }

      // Kinds other than the three handled cases fail Checks.require.
      switch(layer.getKind()) {
      case MANGO_VIDEO: {
         VideoRichMessageInfo videoLayer = (VideoRichMessageInfo)layer;
         // GIF videos send no sound event; sound is reported OFF when isFlagThree is true.
         if(videoLayer.getSource() != LayerVideo.SourceType.GIF) {
            AnalyticsManager.getInstance().recordEventParam("Sent Message with video", "Sound", videoLayer.isFlagThree()?"OFF":"ON", true);
         }
         break;
      }
      case MANGO_IMAGE: {
         // The pair holds the picture's source type in first and its payload in second.
         Pair picture = ((PictureLayer)layer).getPicture();
         if(picture != null) {
            // Media-layer sources count as a user image; every other source counts as a web image.
            if(MiscHelpers.LayerPictureHelper.isMediaLayer((LayerPicture.SourceType)picture.first)) {
               AnalyticsManager.getInstance().logEventWithData("Sent Message with User Image", "Sent Message", empty?"With User Image No Text":"With User Image And Text");
               break;
            }
            AnalyticsManager.getInstance().logEventWithData("Sent Message with Web Image", "Sent Message", empty?"With Web Image No Text":"With Web Image And Text");
            break;
         }
         // An image layer without a picture counts as text only when it has text; with neither, no
         // per-kind event is logged.
         if(!empty) {
            AnalyticsManager.getInstance().logWarehouseEvent("Sent Message", "Text Only");
         }
         break;
      }
      case MANGO_LIGHT:
         break;
      default:
         Checks.require(false, "cannot log flurry event for: " + layer.getKind());
         break;
      }

      // The music event fires only for sized layers that carry a style.
      if(layer instanceof SizedLayer && ((SizedLayer)layer).getStyle() != null) {
         String background = "none";
         if(layer.getKind() == ContentType.MANGO_IMAGE) {
            Pair picture = ((PictureLayer)layer).getPicture();
            boolean hasPicture = picture != null;
            boolean albumArt = hasPicture && MiscHelpers.LayerPictureHelper.isImageSearchLayer((LayerPicture.SourceType)picture.first, (Payload)picture.second);
            // Image layers report "Album Art" for image-search pictures, "Image" for other
            // pictures, and "none" without one; every other kind stays "none", e.g. a video with a
            // song.
            background = hasPicture ? albumArt ? "Album Art" : "Image" : "none";
         }
         AnalyticsManager.getInstance().recordEventParam("Sent Message with music", "Background", background, true);
      }
   }

   /**
    * Builds the message caption from one prefix and the layer text; any failure is rethrown
    * unchanged through sneakyThrow.
    */
   private String buildCaption(Layer layer) {
      try {
         String text = layer.getText();
         boolean hasText = !TextUtils.isEmpty(text);
         boolean hasMusic = layer instanceof SizedLayer && ((SizedLayer)layer).getStyle() != null;
         boolean isVideo = layer.getKind() == ContentType.MANGO_VIDEO;
         boolean hasPicture = layer instanceof PictureLayer && ((PictureLayer)layer).getPicture() != null;

         // Caption prefixes are looked up on the application instance by reflection
         Object videoApp = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
               .invoke(null, null);
         // Each prefix lookup passes one string resource id to a method on the application
         // instance, and the result is cast to String.
         Object[] videoArgs = {R.string.caption_text_vid};
         String videoCaption = (String)Class.forName("com.galvidex.mango.app.MangoApplication")
               .getMethod(decodeString(0, 0, 0), int.class).invoke(videoApp, videoArgs);
         Object pictureApp = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
               .invoke(null, null);
         Object[] pictureArgs = {R.string.caption_text_pic};
         String pictureCaption = (String)Class.forName("com.galvidex.mango.app.MangoApplication")
               .getMethod(decodeString(0, 0, 0), int.class).invoke(pictureApp, pictureArgs);
         Object musicApp = Class.forName("com.galvidex.mango.app.MangoApplication").getMethod("getInstance", null)
               .invoke(null, null);
         Object[] musicArgs = {R.string.caption_text_mus};
         String musicCaption = (String)Class.forName("com.galvidex.mango.app.MangoApplication")
               .getMethod(decodeString(0, 0, 0), int.class).invoke(musicApp, musicArgs);

         // Video uses the video prefix; a picture with music uses the music prefix, and without
         // music the picture prefix; no picture but music uses the music prefix and two spaces;
         // otherwise the bare text. E.g. a picture, no song and text "hi" gives pictureCaption + "
         // hi".
         return isVideo ? hasText ? videoCaption + " " + text : videoCaption
               : hasPicture ? hasMusic ? hasText ? musicCaption + " " + text : musicCaption
               : hasText ? pictureCaption + " " + text : pictureCaption
               : hasMusic ? hasText ? musicCaption + "  " + text : musicCaption : text;
      } catch (Throwable thrown) {
         // sneakyThrow always throws, so this throw only satisfies the compiler.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void onCleared() {
   }

   @Override
   protected void onMessageSent(BaseMessage message) {
   }

   @Override
   protected void setSendEnabled(boolean enabled) {
   }

   /**
    * The parent still runs, but returning null means this fragment adds no view of its own.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      return null;
   }

   public void sendMessage(Layer layer) {
      // createRichMessage returns null for any kind other than video, image or light.
      RichMessageBase richMessage = this.createRichMessage(layer);
      Checks.require(DebugFlags.enabled && richMessage != null, "invalid rich message");
      // For a phone recipient with a visible address, the address is enabled only for video
      // messages; the cast applies to this.recipient, not to the message's recipient.
      if(richMessage.getRecipient().getType() == ContactIdentifier.ContactIdentifierType.PHONE) {
         PhoneAddress phoneAddress = (PhoneAddress)this.recipient;
         if(phoneAddress.isVisible()) {
            phoneAddress.setEnabled(richMessage instanceof VideoComboMessage);
         }
      }

      // The recipient is marked verified only for light messages.
      this.recipient.setVerified(richMessage.getContentType() == ContentType.MANGO_LIGHT);
      // This must be set before the next two steps, which act on getRichMessage().
      this.currentMessage = richMessage;
      String caption = this.buildCaption(layer);
      this.getRichMessage().setAttributesFromContentType(caption, CommunicationsRequest.CaptionType.APPLICATON, 0.0D);

      try {
         // If assemblePayload throws JSONException, the error is logged at SEVERE and neither
         // analytics nor dispatch runs.
         this.getRichMessage().assemblePayload();
         Checks.require(DebugFlags.enabled && this.getRichMessage().hasPayload(), "message must be valid for sending");
         // Analytics are logged only after the payload is built and before dispatch.
         this.logSentMessageEvents(layer);
         this.dispatchMessage();
      } catch (JSONException e) {
         AppLogger.getLogger().log(Level.SEVERE, e);
      }

   }

   protected RichMessageBase getRichMessage() {
      // A base message that is not a RichMessageBase causes a ClassCastException here.
      return (RichMessageBase)super.getBaseMessage();
   }

   private RichMessageBase createRichMessage(Layer layer) {
      // Builds the rich message for a layer's kind, or returns null for unhandled kinds.
      Assertions.check(DebugFlags.enabled && layer.isValid(), "invalid info!");
      RichMessageBase richMessage = null;
      switch(layer.getKind()) {
      case MANGO_VIDEO: {
         VideoRichMessageInfo videoLayer = (VideoRichMessageInfo)layer;
         // The video content takes the path, caption, three flags, crop and source straight from
         // the layer.
         VideoComboMessage videoMessage = new VideoComboMessage(this.threadId,
               new VideoContent(new MangoVideoContent(), videoLayer.getPath(), videoLayer.getCaption(), videoLayer.isFlagTwo(), videoLayer.isFlagOne(), videoLayer.isFlagThree(), videoLayer.getCrop(), videoLayer.getSource()), this.recipient);
         // Width and height come from the crop rectangle; streamable mirrors isFlagThree, the same
         // flag that is logged as sound OFF.
         videoMessage.getVideoContent().getVideoInfo().setWidth(videoLayer.getCrop().width());
         videoMessage.getVideoContent().getVideoInfo().setHeight(videoLayer.getCrop().height());
         videoMessage.getVideoContent().getVideoInfo().setStreamable(videoLayer.isFlagThree());
         this.fillMusicData(videoMessage, (SizedLayer)layer);
         richMessage = videoMessage;
         break;
      }
      case MANGO_IMAGE: {
         ImageComboMessage imageMessage = new ImageComboMessage(this.threadId, new ImageContent(new MangoImageItem()), this.recipient);
         PictureLayer pictureLayer = (PictureLayer)layer;
         // Only the ratio is copied into the image info here; text, size and song details come
         // from fillMusicData.
         imageMessage.getImageContent().getImageInfo().setRatio(pictureLayer.getRatio());
         this.fillMusicData(imageMessage, (SizedLayer)layer);
         richMessage = imageMessage;
         break;
      }
      case MANGO_LIGHT: {
         TextLayer textLayer = (TextLayer)layer;
         // Light messages carry only a text theme: text, font code name, size and the two colors,
         // with no music data.
         richMessage = new LightMessage(this.threadId,
               new LightContent(new ThemeItem(textLayer.getText(), textLayer.getType().getCodeName(), textLayer.getFontSize(), textLayer.getFontColor(), textLayer.getBackgroundColor())), this.recipient);
         break;
      }
      default:
         break;
      }

      return richMessage;
   }

   /**
    * Copies label, text, font code name and size into combo content; song fields are set only when
    * the layer has a style and otherwise keep the content's defaults.
    */
   private void fillMusicData(ComboRichMessage message, SizedLayer layer) {
      message.getContent().setLabel(layer.getLabel());
      message.getContent().getContentInfo().setText(layer.getText());
      message.getContent().getContentInfo().setFontFamily(layer.getType().getCodeName());
      message.getContent().getContentInfo().setWidth(layer.getWidth());
      message.getContent().getContentInfo().setHeight(layer.getHeight());
      if(layer.getStyle() != null) {
         message.getContent().getContentInfo().setPreviewAudioUrl(layer.getStyle().getPreviewAudioUrl());
         message.getContent().getContentInfo().setStoreUrl(layer.getStyle().getStoreUrl());
         message.getContent().getContentInfo().setSongName(layer.getStyle().getSongName());
         message.getContent().getContentInfo().setAlbumName(layer.getStyle().getAlbumName());
         message.getContent().getContentInfo().setArtistName(layer.getStyle().getArtistName());
      }

   }

   @Override
   protected BaseMessage getBaseMessage() {
      // This delegates to getRichMessage, which calls super.getBaseMessage(); calling
      // this.getBaseMessage() from getRichMessage would recurse forever.
      return this.getRichMessage();
   }

   /**
    * The unchecked cast to T lets a checked Throwable escape without a throws clause; the
    * RuntimeException return type lets callers write "throw sneakyThrow(...)".
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
