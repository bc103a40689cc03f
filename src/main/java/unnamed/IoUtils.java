package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.galvidex.core.app.CoreApplication;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IoUtils 
{
	// JSON PARSING
	public static final class CommunicationsParser
	{
		/**
		 * Extracts the preferred address (username, then PN, then RN, then offnet) from a JSONArray
		 * with "id", "type", and "status" keys
		 * 
		 * @param array The JSONArray to parse
		 * @return The address, or null if a status entry is not READ
		 */
		public static String extractAddress(final JSONArray array) throws JSONException
		{
			String pnAddress = null;
			String rnAddress = null;
			String inAddress = null;
			String usernameAddress = null;
			for(int i = 0; i < array.length(); i++)
			{
				final JSONObject jObject = array.getJSONObject(i);
				
				if(jObject.has("id"))
				{
					final CommunicationsRequest.AddressType type = CommunicationsRequest.AddressType.fromString(jObject.getString("type"));
					switch(type)
					{
					case PN:
						pnAddress = jObject.getString("id");
						break;
					case RN:
						rnAddress = jObject.getString("id");
						break;
					case OFFNET:
						inAddress = jObject.getString("id");
						break;
					case USERNAME:
						usernameAddress = jObject.getString("id");
						break;
					default:
						break;
					}
				}
				else if(jObject.has("status"))
				{
					if(CommunicationsRequest.ReadStatus.fromString(jObject.optString("status")) != CommunicationsRequest.ReadStatus.READ)
					{
						// Any status other than READ yields no address
						return null;
					}
					
				}
			}
			
			return !TextUtils.isEmpty(usernameAddress) ? usernameAddress : !TextUtils.isEmpty(pnAddress) ? pnAddress : !TextUtils.isEmpty(rnAddress) ? rnAddress : inAddress;
		}
	}
	
	// GROUP CHAT
	public static final class GroupNames
	{
		public static String join(final List<GroupMember> members)
		{
			String names = "";
			final String username = ProfileManager.getInstance().getUsername();
			// Join the display names of all members
			for(int i = 0; i < members.size(); i++)
			{
				final GroupMember member = members.get(i);
				
				if(member.getUsername() != null)
				{
					// The session user is shown as "you"
					names += member.getUsername().equalsIgnoreCase(username) 
							? CoreApplication.getCoreInstance().getApplicationContext().getString(R.string.you) : member.getDisplayName(); 
				}
				else
				{
					// Member without a username
					names += member.getDisplayName();
				}
				
				if(i < members.size() - 1)
				{
					// Not the last member
					names += ", ";
				}
			}
			
			return names;
		}
	}
	
	// CRYPTO
	public static class Crypto
	{
		/**
		 * Builds the string for hashing
		 * 
		 * @return the concatenated seed
		 */
		public static String buildHashSeed()
		{
			return CoreApplication.getCoreInstance().getString(R.string.call_hash_al) + CoreApplication.getCoreInstance().getAppletConfig().getStoredString() +
					CoreApplication.class.getAnnotation(ApiRoute.class).path();			
		}
		
		/**
		 * Encrypts the value given the key using AES
		 * 
		 * @param key The key
		 * @param value The value
		 * 
		 * @return the hexadecimal string encrypted value or null if failure
		 */
		public static String encrypt(String key, String value)
		{
			try
			{
				// Generate a shared key
				byte[] secretKey = generateKey(key.getBytes());
				
				// Encrypt and return the encrypted bytes as a hexadecimal string
				return bytesToHex(encryptBytes(secretKey, value.getBytes()));
			}
			catch(Exception e)
			{
				AppLogger.getInstance().logException(Level.SEVERE, e);
				return null;
			}
		}
		
		/**
		 * Decrypts the value given the key using AES
		 * 
		 * @param key The key that decrypts the value
		 * @param value The hexadecimal string
		 * 
		 * @return the decrypted value or null
		 */
		public static String decrypt(String key, String value)
		{
			try
			{
				// Generate a shared key
				final byte[] secretKey = generateKey(key.getBytes());
				
				// Decrypt the hexadecimal value and return it as a string
				byte[] decryptedBytes = decryptBytes(secretKey, hexToBytes(value));
				return new String(decryptedBytes);
			}
			catch(Exception e)
			{
				AppLogger.getInstance().logException(Level.SEVERE, e);
				return null;
			}
		}
		
		private static byte[] generateKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException
		{
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			random.setSeed(seed);
			keyGen.init(128, random);
			SecretKey key = keyGen.generateKey();
			
			return key.getEncoded();
		}
		
		private static byte[] encryptBytes(byte[] keyBytes, byte[] raw) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
		{
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(raw);
			
			return encrypted;
		}
		
		private static byte[] decryptBytes(byte[] keyBytes, byte[] bytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
		{
			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decrypted = cipher.doFinal(bytes);
			
			return decrypted;
		}
		
		private static byte[] hexToBytes(String hexString)
		{
			int count = hexString.length() / 2;
			byte[] result = new byte[count];
			for(int i = 0; i < count; i++)
			{
				result[i] = (byte)((Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16)).intValue());
			}
			
			return result;
		}

		private static String bytesToHex(byte[] buf)
		{
			if(buf == null)
			{
				return "";
			}
			
			StringBuffer result = new StringBuffer(2*buf.length);
			for(int i = 0; i < buf.length; i++)
			{
				appendHexByte(result, buf[i]);
			}
			
			return result.toString();
		}
		
		private static final String HEX = "0123456789ABCDEF";

		private static void appendHexByte(StringBuffer buf, byte b)   
		{
			buf.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
		}
	}
	
	// CONTACT NUMBER
	public static final class AvatarLoader
	{
		/**
		 * Checks whether the passed in number is a phone number
		 * 
		 * @param number The phone number
		 * 
		 * @return true if the passed in number is a phone number
		 */
		public static boolean isValidPhoneNumber(String number) 
		{
			if(TextUtils.isEmpty(number) || TextUtils.isEmpty(number.trim()))
			{
				return false;
			}
			else 
			{
				number = number.trim();
				boolean isValid = true;
				int i = 1;
				
				if(number.startsWith("+")) 
				{
					// Start index is 1 to skip the +
					i = 1;
				}
				else 
				{
					i = 0;
				}
				
				if(i == 0)
				{
					if(number.startsWith("(+")) 
					{
						// Start index is 2 to skip the (+
						i = 2;
					}
					else 
					{
						i = 0;
					}
				}
				
				while(isValid && i < number.length()) 
				{
					final char c = number.charAt(i);
					
					if((c < '0' || c > '9') && c != '(' && c != ')' && c != ' ' && c != '-') 
					{
						// It's invalid!!
						isValid = false;
					}
					
					i++;
				}
				
				return isValid;
			}
		}
		
		public static String formatNumber(String number, String countryCode)
		{
			return formatNumber(number, countryCode, false);
		}
		
		public static String formatNumberInternational(String number, String countryCode)
		{
			return formatNumber(number, countryCode, true);
		}
		
		
		/**
		 * Formats a number for display, or in international format when requested.
		 * Returns the original number if LibPhoneNumber fails to parse it.
		 * 
		 * @param number A number, username, or phone number.
		 * @param countryCode string representation of the ISO country code
		 * @param toInternational whether to use the INTERNATIONAL format
		 * @return String
		 */
		public static String formatNumber(final String number, final String countryCode, final boolean toInternational)
		{
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(number), "Formatting an invalid number, empty or null, number == " + number);


			if(TextUtils.isEmpty(number))
			{
				return number;
			}

			final String sanitizedNumber = normalize(number);
			String formattedNumber = number;

			try
			{
				if(toInternational)
				{
					formattedNumber = formatWithFormat(sanitizedNumber, countryCode, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

				}
				else
				{
					formattedNumber = formatNumberForDisplay(sanitizedNumber, countryCode);
				}
			}
			catch(NumberParseException e)
			{
				AppLogger.getInstance().log(Level.SEVERE, "LibPhoneNumber Parse Failed for = " + number);
			}

			Preconditions.require(DebugFlags.enabled && !TextUtils.isEmpty(formattedNumber), "Formatted number is empty or null, number = " + formattedNumber);
			return formattedNumber;
		}
		
		/**
	     * Formats a number for display.
	     * 
	     * Uses:
	     *       'NATIONAL' for numbers valid in the given region.
	     *       'INTERNATIONAL' for numbers longer than 9 characters starting with '+' or '00'.
	     * Other numbers are returned unchanged.
	     * @param number The number to format.
	     * @param countryCode string representation of the ISO country code
	     * @return string the number, formatted for display, according to the above logic
	     * @throws NumberParseException if the number could not be parsed with the specified combination of value and countryCode.
	     */		
		public static String formatNumberForDisplay(final String number, final String countryCode) throws NumberParseException
		{
	        Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, countryCode);
	        
	        if(PhoneNumberUtil.getInstance().isValidNumberForRegion(phoneNumber, countryCode))
	        {
	        	// If the number belongs to the given region display with NATIONAL pattern
	        	return formatWithFormat(number, countryCode, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
	        }
	        
	        if((number.startsWith("+") || number.startsWith("00")) && (number.length() > 9))
	        {
	        	// International numbers with the '+' or '00' prefix
	        	return formatWithFormat(number.startsWith("00") ? '+' + number.substring(2, number.length()) : number, countryCode, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
	        }
	        
	        return number;
		}
		
		public static String formatWithFormat(final String number, final String countryCode, final PhoneNumberUtil.PhoneNumberFormat format) throws NumberParseException
		{
			final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
			return phoneNumberUtil.format(phoneNumberUtil.parse(number, countryCode), format);
		}
		
		/**
		 * Keeps only the digits (and a leading '+') of a phone number,
		 * otherwise returns the trimmed lowercase string
		 * 
		 * @param number the number to normalize
		 * @return normalized string
		 */
		public static String normalize(final String number) 
		{
			return normalize(number, false);
		}
		
		/**
		 * Keeps only the digits of a phone number,
		 * otherwise returns the trimmed lowercase string
		 * 
		 * @param number the number to normalize
		 * @param isExclusivelyReachable True if the leading '+' should be dropped
		 * @return normalized string
		 */
		public static String normalize(final String number, final boolean isExclusivelyReachable) 
		{
			return normalize(number, isExclusivelyReachable, true);
		}
		
	    /**
         * Keeps only the digits of a phone number; any other string is
         * trimmed and lowercased when requested
         * 
         * @param number the number to normalize
         * @param isExclusivelyReachable True if the leading '+' should be dropped
         * @param removeDigits Whether to trim and lowercase a string that is not a phone number
         * @return normalized string
         */
        public static String normalize(final String number, final boolean isExclusivelyReachable, final boolean removeDigits) 
        {
            if(TextUtils.isEmpty(number))
            {
                // Nothing to be done
                return number;
            }
            
            if(isValidPhoneNumber(number))
            {
                return extractDigits(number, isExclusivelyReachable);
            }
            else if(removeDigits)
            {
                return number.trim().toLowerCase();
            }
            
            return number;
        }
	    
	    /**
	     * Extracts all of the digits, plus a leading '+' unless excluded
	     * 
	     * @param number The number to process
	     * @param exclusivelyReachable True if the leading '+' should be dropped
	     * 
	     * @return The resultant number
	     */
	    protected static String extractDigits(String number, final boolean exclusivelyReachable)
	    {
	        final StringBuilder result = new StringBuilder();
	        for(int i = 0; i < number.length(); i++)
	        {
	            final char current = number.charAt(i);
	            if(Character.isDigit(current) ||
	                    (!exclusivelyReachable && (result.length() == 0 && current == '+')))
	            {
	                // Keep digits and, if allowed, a leading '+'
	                result.append(current);
	            }
	        }
	        
	        return result.toString();
	    }
		
		public static String toE164(String countryCode, String phoneNumber) 
		{
			try
			{
				return PhoneNumberUtil.getInstance().format( PhoneNumberUtil.getInstance().parse(phoneNumber, countryCode), PhoneNumberUtil.PhoneNumberFormat.E164 );
			}
			catch(NumberParseException e) 
			{
				return phoneNumber;
			}
		}

		
		public static String ensurePlus(String number)
		{
			Assertions.check(DebugFlags.enabled && !TextUtils.isEmpty(number),"Don't call this method with an empty string");
			if(!TextUtils.isEmpty(number) && !number.startsWith("+"))
				return "+" + number;
			return number;
		}
		
		public static String getDevicePhoneNumber()
		{
			final TelephonyManager telephonyManager = (TelephonyManager) CoreApplication.getCoreInstance().getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getLine1Number();
		}
		
		public static boolean lastEightDigitsMatch(String s1, String s2)
	    {
	        if(TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2))
	        {
	            return false;
	        }
	        
	        if(s1.length() > 8)
	            s1 = s1.substring(s1.length() - 8);
	        if(s2.length() > 8)
	            s2 = s2.substring(s2.length() - 8);
	        
	        return TextUtils.equals(s1, s2);
	    }
		
		public static boolean matchesCountryPrefix(String number, String regionCode, String prefix)
		{
			// True if the number is valid for the region and starts with the prefix
			if(TextUtils.isEmpty(number) || TextUtils.isEmpty(regionCode))
			{
				return false;
			}
			
			boolean inCountry = false;
			try
			{
				final Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number, regionCode);
				inCountry = ( 
						PhoneNumberUtil.getInstance().isValidNumberForRegion(phoneNumber, regionCode) && number.startsWith(prefix)
				);
			} 
			catch(NumberParseException e)
			{
				inCountry = false;
			}
			return inCountry;
		}
		
		public static boolean isAllDigits(String value)
		{
			return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
		}
		
		// E.164 form for the selected country, e.g. "+14155550100"
		public static String formatPhoneNumber(String number)
		{
			return formatPhoneNumber(number, false);
		}
		
		public static String formatPhoneNumber(String number, boolean forDisplay)
		{
			final String region = getDefaultRegion();
			return forDisplay ? formatNumber(number, region) : toE164(region, number);
		}
		
		// The dialing prefix of a country's dialing code as CountryManager stores it, e.g. "+33" for "33"
		public static String getPhoneCode(String dialingCode)
		{
			return "+" + dialingCode;
		}
		
		public static boolean isPossibleNumber(String number)
		{
			return !TextUtils.isEmpty(number) && PhoneNumberUtil.getInstance().isPossibleNumber(number, getDefaultRegion());
		}
		
		private static String getDefaultRegion()
		{
			final String selected = AppSettings.WlcSettings.getSelectedCountryCode();
			return TextUtils.isEmpty(selected) ? java.util.Locale.getDefault().getCountry() : selected.toUpperCase();
		}
	}
	
	// API STATE CHECKS
	public static final class StateChecks
	{
		public static void requireAtLeast(int currentState, int minimumState, RuntimeException ise)
		{
			if(!isAtLeast(currentState, minimumState))
			{
				throw ise;
			}
		}
		
		public static void requireAtLeast(int currentState, int minimumState)
		{
			requireAtLeast(currentState, minimumState, new IllegalStateException("Minimum Required State: " + minimumState));
		}
		
		public static void requireEqual(int state, int requiredState, RuntimeException ise)
		{
			if(state != requiredState)
			{
				throw ise;
			}
		}
		
		public static void requireEqual(int state, int requiredState)
		{
			requireEqual(state, requiredState, new IllegalStateException("Required State: " + requiredState));
		}
		
		public static boolean isAtLeast(int currentState, int minimumState)
		{
			return currentState >= minimumState;
		}
		
		public static void checkState(int state, int requiredState)
		{
			requireEqual(state, requiredState);
		}
		
		public static void requireState(int state, int requiredState)
		{
			requireEqual(state, requiredState);
		}
		
		// Asserts that the state has been moved to requiredState
		public static void setState(int state, int requiredState)
		{
			requireEqual(state, requiredState);
		}
		
		public static boolean isState(int state, int requiredState)
		{
			return state == requiredState;
		}
	}
	
	// PREFERENCE UTILITIES
	public static final class ContactListUtils
	{
		public static void putInt(SharedPreferences.Editor edit, String key, Integer value)
		{
			if(value != null)
			{
				edit.putInt(key, value);
			}
		}
		
		public static Integer getInt(SharedPreferences prefs, String key)
		{
			return prefs.contains(key) ? prefs.getInt(key, 0) : null;
		}
		
		public static void putLong(SharedPreferences.Editor edit, String key, Long value)
		{
			if(value != null)
			{
				edit.putLong(key, value);
			}
		}
		
		public static Long getLong(SharedPreferences prefs, String key)
		{
			return prefs.contains(key) ? prefs.getLong(key, 0) : null;
		}
	}
	
	// GENERAL UTILITIES
	public static class GeneralUtils
	{
		public static <T> List<T> removeDuplicates(List<T> list)
		{
			final HashSet<T> set = new HashSet<>();
			set.addAll(list);
			list.clear();
			list.addAll(set);
			return list;
		}
		
		public static Intent createSmsIntent(String number, String body)
		{
			final Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("sms:" + number));
			intent.putExtra("sms_body", body);
			return intent;
		}
		
		public static Intent createEmailIntent(String address, String subject, String body)
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("mailto:" + address));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			return intent;
		}
		
		public static String randomDigits(int count)
		{
			String digits = "";
			for(int i = 0; i < count; i++)
			{
				digits += (int) (Math.random() * 10.0);
			}
			return digits;
		}
		
		public static boolean isBlank(String value)
		{
			return TextUtils.isEmpty(value) || value.trim().length() <= 0;
		}
		
		// Hex digits of each byte are not zero-padded
		public static String md5Hex(String value) throws NoSuchAlgorithmException
		{
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(value.getBytes());
			final byte[] hash = digest.digest();
			final StringBuilder result = new StringBuilder();
			for(byte b : hash)
			{
				result.append(Integer.toHexString(b & 0xff));
			}
			return result.toString();
		}
		
		public static String stripHtml(String html)
		{
			return Html.fromHtml(html).toString();
		}
		
		public static boolean isPackageInstalled(String packageName, Context context)
		{
			final PackageManager packageManager = context.getPackageManager();
			try
			{
				packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				return true;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				return false;
			}
		}
		
		public static boolean isUnitedStates(String countryCode)
		{
			return "US".equalsIgnoreCase(countryCode);
		}
		
		// Seconds elapsed since the stored start time, or 0 if none is stored
		public static int getSecondsSinceStart()
		{
			final long startTime = AppSettings.TimerState.getStartTime();
			if(startTime > 0L)
			{
				return (int) ((System.currentTimeMillis() - startTime) / 1000L);
			}
			return 0;
		}
		
		public static boolean isSubItem(BaseItem item)
		{
			return item instanceof SubItem;
		}
		
		// Stores the current time when started, otherwise resets it to -1
		public static void setStarted(boolean started)
		{
			if(started)
			{
				AppSettings.TimerState.setStartTime(System.currentTimeMillis());
			}
			else
			{
				AppSettings.TimerState.setStartTime(-1L);
			}
		}
	}
    
    // FILESYSTEM
    public static final class FileUtils
    {
		/**
		 * Zips the log path to the destination given
		 * 
		 * @param sourcePath The source log path
		 * @param destPath The zipped destination path
		 * @return the file that was zipped
		 * @throws IOException on IO error
		 */
		public static File zipLog(final String sourcePath, final String destPath) throws IOException
		{
			AppLogger.getInstance().log(sourcePath);
			File sourceFile = new File(sourcePath);
			InputStream in = new FileInputStream(sourceFile);
			ZipOutputStream zos = null;
			OutputStream out = null;
			File destFile;
			boolean zipped = false;

			try
			{
				destFile = new File(destPath);
				if(destFile.exists()) 
				{
					destFile.delete();
				}
				
				destFile.getParentFile().mkdirs();
				destFile.createNewFile();
				out = new FileOutputStream(destFile);
				zos = new ZipOutputStream(out);
				ZipEntry entry = new ZipEntry("app.log");
				zos.putNextEntry(entry);
				copyStream(in, zos);
				zos.closeEntry();
				zipped = true;
			}
			catch(IOException e)
			{
				throw new IOException();
			}
			finally
			{
				if(null != in) 
				{
					in.close();
				}
				if(null != zos) 
				{
					zos.close();
				}
				if(null != out) 
				{
					out.close();
				}
				if(zipped && null != sourceFile) 
				{
					sourceFile.delete();
				}
			}

			return destFile;
		}
		
		public static byte[] readBytes(final InputStream in, final int bufferSize) throws IOException
		{
			final byte[] buffer = new byte[bufferSize];
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			int count = 0;
			while((count=in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
    	
		public static boolean copyFile(final File srcFile, final File destFile)
		{
			return copyFile(srcFile, destFile, 128 * 1024);
		}
	
		public static boolean copyFile(final File srcFile, final File destFile, final int bufferSize)
		{
			FileInputStream srcStream = null;
			RandomAccessFile destStream = null;
			int position = 0;
			int count = 0;
			try
			{
				srcStream = new FileInputStream(srcFile);
				destStream = new RandomAccessFile(destFile, "rw");
				destStream.setLength(0);
				final byte[] buffer = new byte[bufferSize];
				while((count = srcStream.read(buffer)) != -1)
				{
					destStream.seek(position);
					destStream.write(buffer, 0, count);
					position += count;
				}
			}
			catch(IOException e)
			{
				AppLogger.getInstance().logException(Level.WARNING, e);
				return false;
			}
			finally
			{
				if(srcStream != null)
				{
					try
					{
						srcStream.close();
					}
					catch(IOException e)
					{
						AppLogger.getInstance().logException(Level.WARNING, e);
					}
				}
				if(destStream != null)
				{
					try
					{
						destStream.close();
					}
					catch(IOException e)
					{
						AppLogger.getInstance().logException(Level.WARNING, e);
					}
				}
			}
			return true;
		}
		
		public static void copyStream(final InputStream in, final OutputStream out) throws IOException
		{
			copyStream(in, out, 128 * 1024);
		}
		
		public static void copyStream(final InputStream in, final OutputStream out, final int bufferSize) throws IOException
		{
			final byte[] buffer = new byte[bufferSize];
			int count = 0;
			while((count=in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
		}
    	
    	public static boolean exists(String filepath)
        {
            final File file = new File(filepath);
            return file.exists();
        }
    	
    	public static void createEmptyFile(String filepath)
		{
			final File file = new File(filepath);
			file.delete();
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
    	
    	/**
    	 * Translate the uri to absolute filesystem path
    	 * 
    	 * @param context custom context computing the file path
    	 * @param contentUri Content uri describing the item to retrieve the path
    	 * @return The absolute filesystem path to the provided URI. Return null on failure to compute the path.
    	 */
		public static String getRealPathFromUri(Context context, Uri contentUri) 
		{
			final String scheme = contentUri.getScheme();
			if(ContentResolver.SCHEME_CONTENT.equals(scheme))
			{
				Cursor cursor = null;
				final String[] projection = { MediaStore.Images.Media.DATA };
				cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
				try
				{
					if(cursor != null && cursor.moveToFirst())
					{
						return cursor.getString(0);
					}
				}
				finally
				{
					DbUtils.closeQuietly(cursor);
				}
			}
			else if(ContentResolver.SCHEME_FILE.equals(scheme))
			{
				return contentUri.getPath();
			}
			else
			{
				// The scheme is unsupported - the path will not be found but log the attempt.
				AppLogger.getInstance().severe("CoreHelper.getRealPathFromURI(): Unsupported Uri scheme: " + scheme);
			}
			return null;
		}
    }
    
    // DATABASE UTILITIES
    public static final class DbUtils
    {        
        public static void closeQuietly(Cursor c)
        {
            if(c != null)
                c.close();
        }
        
        public static void closeQuietly(AsyncOperations<?> async)
        {
            if(async != null)
                async.close();
        }
        
        public static void addColumn(SQLiteDatabase db, String table, String column) 
        {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
        }

        public static void close(Cursor c)
        {
            closeQuietly(c);
        }

        public static void close(ReferenceCountedDatabase<?> db)
        {
            if(db != null)
                db.close();
        }

    }
    
    // RESPONSE CODES
	public static final class ResponseCodes
    {
        public static void checkResponseCode(int code) throws InvalidResponseCodeException
        {
            switch(code)
            {
                    case HttpURLConnection.HTTP_OK:
                            // Fall through
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                            break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                            throw new UnexpectedRuntimeException();
                    default:
                            throw new InvalidResponseCodeException(code);
            }
            return;
        }
    }
	
	public static final class AudioFeature
	{
		public static boolean isNetworkConnected()
		{
			final ConnectivityManager conMgr = (ConnectivityManager) CoreApplication.getCoreInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo[] net = conMgr.getAllNetworkInfo();
			boolean isConnected = false;
			
			for(int i = 0; i < net.length && !isConnected; i++)
			{
				if(net[i].isConnected())
				{
					isConnected = true;
				}
			}
			
			return isConnected;
		}
	}
	
	public static final class ContactIntents
	{
		/**
		 * Creates the Intent that has the phone number or name filled in
		 * 
		 * @param number The phone number
		 * @param display The display name
		 * 
		 * @return the new intent
		 */
		public static Intent createInsertIntent(String number, String display)
		{	
			// Default to the name field
			String key = "name";

			if(AvatarLoader.isValidPhoneNumber(number))
			{
				key = "phone";
			}
			
			Intent addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			
			if(!TextUtils.isEmpty(display))
			{
				addContactIntent.putExtra("name", display);
			}
			
			addContactIntent = addContactIntent.putExtra(key, number);
			return addContactIntent;
		}
		
		public static Intent createEditIntent(long contactId)
		{
			final Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
			return intent;
		}
	}

	public static class TimeFormat 
	{
		public static final SimpleDateFormat fullFormat;
		public static final SimpleDateFormat dateFormat;
		public static final SimpleDateFormat usFormat = new SimpleDateFormat("MM/dd/yyyy");
		public static final SimpleDateFormat shortFormat;
		
		static 
		{
			fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fullFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		static 
		{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		
		static 
		{
			shortFormat = new SimpleDateFormat("h:mma MMM d");
		}
		
		public static String DEFAULT_TIMESTAMP = "1970-01-01 00:00:01";

		public static String formatDate(Date date) 
		{
			return dateFormat.format(date);
		}

		public static String formatFullTimestamp(long timestamp) 
		{
			return fullFormat.format(new Date(timestamp));
		}

		public static long parseFullTimestamp(String timestamp) throws ParseException 
		{
			return fullFormat.parse(timestamp).getTime();
		}

		public static long parseDate(String date) throws ParseException 
		{
			return dateFormat.parse(date).getTime();
		}

		public static String formatTime(long time) 
		{
			Date d = new Date( time );
			return DateFormat.getTimeFormat(CoreApplication.getCoreInstance().getBaseContext()).format( d );
		}
		
		public static int getOffsetMinutes(long currentTime) 
		{
			final TimeZone zone = TimeZone.getDefault();
			final int offset = zone.getOffset(currentTime);
			
			return offset / 60000;
		}
		
		public static TimeZoneInfo getDstOffsets() 
		{
			final Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 15);
			
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			final int janOffset = getOffsetMinutes(cal.getTimeInMillis());
			
			cal.set(Calendar.MONTH, Calendar.JULY);
			final int julyOffset = getOffsetMinutes(cal.getTimeInMillis());
			
			return new TimeZoneInfo( janOffset, julyOffset );
		}

	}
	
	// Joins names for a label
	public static final class ContactListFormatter
	{
		public static String format(List<String> names)
		{
			return TextUtils.join(", ", names);
		}
	}
	
	// Utility to lookup the user's locale.
	public static class LocaleUtils 
	{
		// Supported languages mapped to their country
		private static final Map<String, String> locales = new LanguageCountryMap();
		
		// Clears the stored account info when credentials exist and a refresh is due.
		public static void clearStaleAccountInfo()
		{
			final boolean hasCreds = !TextUtils.isEmpty(ProfileManager.getInstance().getUserId()) 
					&& !TextUtils.isEmpty(ProfileManager.getInstance().getPin());
			
			final boolean reguDue = ProfileManager.getInstance().shouldRefresh();
			
			if(hasCreds && reguDue)
			{
				ProfileManager.getInstance().clearAccountInfo();
			}
		}
		
		// is the current locale in our supported list?
		public static boolean isSupportedLocale(String currentLocale)
		{
			if(TextUtils.isEmpty(currentLocale))
			{
				return false;
			}
			
			for(Map.Entry<String, String> entry : locales.entrySet())
			{
				if(entry.getKey().equals(currentLocale))
				{
					return true;
				}
			}
			
			return false;
		}
		
		// get the location tag for the current locale (returns default if not in the list)
		public static String getLocaleTag(String currentLocale)
		{
			if(!TextUtils.isEmpty(currentLocale)) 
			{
				for(Map.Entry entry : locales.entrySet())
				{
					if(((String)entry.getKey()).equals(currentLocale))
					{
						// Return the formatted locale, such as en-US.
						return (String)entry.getKey() + "-" + (String)entry.getValue();
					}
				}
			}
			
			// Default locale if we are NOT in our supported list.
			return "en-US";
		}
	}
}
