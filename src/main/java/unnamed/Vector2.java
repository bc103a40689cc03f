package unnamed;

public class Vector2 {
	private boolean valid = true;
	private float xValue;
  	private float yValue;
  
  	/**
  	 * Builds an invalid vector. {@code Vector2.isValid(Vector2.newInstance)}
  	 * will return false.
  	 */
  	public Vector2() {
    	// Coordinates stay 0; only this constructor clears valid, which otherwise defaults to
    	// true.
    	this.valid = false;
  	}
  
  	/**
  	 * Builds a vector with the given x and y values.
  	 * 
  	 * @param x
  	 * @param y
  	 */
  	public Vector2(float x, float y) {
    	this.xValue = x;
   		this.yValue = y;
  	}
  
  	/**
  	 * Builds a copy of the given vector.
  	 * 
  	 * @param toCopy
  	 */
  	public Vector2(Vector2 toCopy) {
    	// valid is not copied, so copying an invalid vector yields one that reports valid.
    	this.xValue = toCopy.xValue;
    	this.yValue = toCopy.yValue;
  	}
  
  	public float getXValue() {
    	return xValue;
  	}
  
  	public float getYValue() {
    	return yValue;
  	}
  
  	/**
  	 * Computes the length of the given vector.
  	 * 
  	 * Will not work properly with large values, as the results may be
  	 * increased beyond {@code Float.MAX_VALUE}.
  	 * 
  	 * @return The length of the given vector.
  	 */
  	public float length()
  	{
    	return (float) Math.sqrt((xValue * xValue) + (yValue * yValue));
  	}
  
  	/**
  	 * Computes the sum of two vectors.
  	 * 
  	 * Modifies the vector being added to, by component-wise adding, where
  	 * {@code (this.x + v.x, this.y + v.y) }.
  	 * 
  	 * @param v
  	 *            The vector to add.
  	 * @return this
  	 */
  	public Vector2 add(Vector2 v)
  	{
    	// Mutates this in place; a.add(a) doubles a.
    	xValue += v.getXValue();
    	yValue += v.getYValue();
    	return this;
  	}
  
  	/**
  	 * Get a copy of the given vector, with coordinates that are smaller by a
  	 * factor of the vector length.
  	 * 
  	 * @return A vector whose {@code length() is 1.0f}, if the vector length was
  	 *         not zero.
  	 */
  	public static Vector2 normalize(Vector2 v) {
	    float len = v.length();
	    // A zero vector gives an invalid (0, 0) result, which atan2 in angleBetween treats as
	    // angle 0.
	    if (len == 0f) {
    		return new Vector2();
	    }
    	return new Vector2(v.xValue / len, v.yValue / len);
  	}
  
  	/**
  	 * Returns the angle between two vectors, measured in radians.
  	 * 
  	 * Computes the angle only of the vector terminal points if the origin was
  	 * {@code (0,0)}, but does not modify the given vectors.
  	 * 
  	 * @param a
  	 * @param b
  	 * @return The angle in radians between the two vectors.
  	 */
  	public static float angleBetween(Vector2 a, Vector2 b) {
    	Vector2 a1 = normalize(a);
	    Vector2 b1 = normalize(b);
	    // Not wrapped into one turn: a=(0,-1), b=(-1,0) gives pi - (-pi/2) = 3pi/2 rather than
	    // -pi/2.
	    return (float)(Math.atan2(b1.yValue, b1.xValue) - Math.atan2(a1.yValue, a1.xValue));
  	}
  
  	/**
  	 * Whether a vector is a valid vector.
  	 * 
  	 * @param v
  	 *            The vector to test.
  	 * @return false if the vector was reported invalid at construction.
  	 */
  	public static boolean isValid(Vector2 v) {
    	return v.valid;
  	}
  
  	/**
  	 * Formatted with a precision of 4.
  	 */
  @Override
  public String toString()
  {
    // Uses the default locale, so the decimal separator may be a comma.
    return String.format("(%.4f, %.4f)",this.xValue,this.yValue);
  }
}
