package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * The move of the text image between two matrices, for the switch between editing and moving the
 * text layer. At each step the image's center travels in a straight line between where the two
 * matrices put it, while its scale and rotation change evenly around it.
 */
public class LayerTransform {
    private final PointF center;
    private final float[] fromValues = new float[9];
    private final float[] toValues = new float[9];

    /**
     * @param center the image's center in image coordinates
     * @param origin the point both matrices are relative to (the view's top left, 0,0)
     */
    public LayerTransform(PointF center, PointF origin, Matrix from, Matrix to) {
        this.center = new PointF(center.x - origin.x, center.y - origin.y);
        from.getValues(fromValues);
        to.getValues(toValues);
    }

    /**
     * @param fraction 0 gives the first matrix, 1 the second
     */
    public Matrix interpolate(float fraction) {
        float fromScale = (float) Math.hypot(fromValues[Matrix.MSCALE_X], fromValues[Matrix.MSKEW_Y]);
        float toScale = (float) Math.hypot(toValues[Matrix.MSCALE_X], toValues[Matrix.MSKEW_Y]);
        float fromAngle = (float) Math.toDegrees(Math.atan2(fromValues[Matrix.MSKEW_Y], fromValues[Matrix.MSCALE_X]));
        float toAngle = (float) Math.toDegrees(Math.atan2(toValues[Matrix.MSKEW_Y], toValues[Matrix.MSCALE_X]));
        // Turn the short way round, e.g. from 350 to 10 degrees through 0.
        float turn = toAngle - fromAngle;
        if (turn > 180f) {
            turn -= 360f;
        } else if (turn < -180f) {
            turn += 360f;
        }
        float[] fromCenter = map(fromValues);
        float[] toCenter = map(toValues);

        Matrix matrix = new Matrix();
        matrix.setTranslate(-center.x, -center.y);
        float scale = fromScale + (toScale - fromScale) * fraction;
        matrix.postScale(scale, scale);
        matrix.postRotate(fromAngle + turn * fraction);
        matrix.postTranslate(fromCenter[0] + (toCenter[0] - fromCenter[0]) * fraction,
                fromCenter[1] + (toCenter[1] - fromCenter[1]) * fraction);
        return matrix;
    }

    private float[] map(float[] values) {
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        float[] point = {center.x, center.y};
        matrix.mapPoints(point);
        return point;
    }
}
