package unnamed;

import android.os.Parcel;

/**
 * Like Parcelable.Creator, but createFromParcel also receives the class loader to use when reading
 * the data.
 */
public interface ParcelableCreator<T>
{
   /**
    * Creates a new instance from the given Parcel.
    * 
    * @param source The Parcel to read the object's data from.
    * @param classLoader The class loader to use when reading the data.
    * @return Returns a new instance.
    */
   public T createFromParcel(Parcel source, ClassLoader classLoader);
   
   
   /**
    * Creates a new array of the given size.
    * 
    * @param size Size of the array.
    * @return Returns an array of the given size.
    */
   public T[] newArray(int size);
  
}
