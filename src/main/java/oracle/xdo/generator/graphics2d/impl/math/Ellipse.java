package oracle.xdo.generator.graphics2d.impl.math;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Ellipse class
 *
 *
 */

public class Ellipse 
{
  Point2D   mCenter;
  Dimension mDim;
  double    mTheta = 0;
  double    mCosT  = 1.0;
  double    mSinT  = 0.0;

  /**
   * 
   * @param center center of the ellipse
   * @param dim radii of the ellipse
   * @param rotTheta rotation angle in radians
   */
  public Ellipse(Point2D center, Dimension dim, double rotTheta)
  {
    mCenter   = (Point2D)center.clone();
    mDim      = (Dimension)dim.clone();
    mTheta    = rotTheta;
    mCosT     = Math.cos(mTheta);
    mSinT     = Math.sin(mTheta);
  }

  /**
   * getPoint
   * @param radian A radian degree.
   * @return point
   */
  public Vector2D getPoint(double radian)
  {
    double cx = mCenter.getX();
    double cy = mCenter.getY();
    double a  = mDim.getWidth();
    double b  = mDim.getHeight();
    double cosT = mCosT;
    double sinT = mSinT;    
    double cosN = Math.cos(radian);
    double sinN = Math.sin(radian);
    return new Vector2D(cx+a*cosT*cosN-b*sinT*sinN,
                        cy+a*sinT*cosN+b*cosT*sinN);
  }

  /**
   * getPointD1
   * @param radian A radian degree.
   * @return point
   */
  public Vector2D getPointD1(double radian)
  {
    double a  = mDim.getWidth();
    double b  = mDim.getHeight();
    double cosT = mCosT;
    double sinT = mSinT;
    double cosN = Math.cos(radian);
    double sinN = Math.sin(radian);
    return new Vector2D(-a*cosT*sinN-b*sinT*cosN,
                        -a*sinT*sinN+b*cosT*cosN);
  }

  /**
   * getPointD2
   * @param radian A radian degree.
   * @return point
   */
  public Vector2D getPointD2(double radian)
  {
    double a  = mDim.getWidth();
    double b  = mDim.getHeight();
    double cosT = mCosT;
    double sinT = mSinT;
    double cosN = Math.cos(radian);
    double sinN = Math.sin(radian);
    return new Vector2D(-a*cosT*cosN+b*sinT*sinN,
                        -a*sinT*cosN-b*cosT*sinN);
  }

  //
  // Creates an array of coordinates for the arc.
  ////////////////////////////////////////////////////////////////////////

  /**
   *  Bezier Quadratic by Ellipse
   */
  public static final int          ARCCOORDS_BEZIER_QUAD  = 0;
  /**
   *  Bezier Cubic by Ellipse
   */
  public static final int          ARCCOORDS_BEZIER_CUBIC = 1;


  /**
   * Gets the drawing path (Array of float)
   * @param type The constant of the path creating alogrithm.
   * @param startDegreeAngle The starting (degree) angle of start of arc.
   * @param arcDegreeLength The length of the arc in degrees.
   * @return float array of the path.
   * @see #ARCCOORDS_BEZIER_QUAD
   * @see #ARCCOORDS_BEZIER_CUBIC
   */
  public float[] getArcCoords(int type,
			      final float startDegreeAngle,
			      final float arcDegreeLength)
  {
    switch(type)
      {
      case ARCCOORDS_BEZIER_CUBIC:
        return getArcCoords_Bezier(
                            startDegreeAngle, arcDegreeLength, BezierCubic);
      case ARCCOORDS_BEZIER_QUAD:
      default:
        return getArcCoords_Bezier(
                            startDegreeAngle, arcDegreeLength, BezierQuad);
      }
  }


  /** 
   * getArcCoords_Bezier
   * @param startAngle Start rotation angle in degrees
   * @param arcLength  Arc arcLength in degrees
   * @param c Pattern used to create the Bezier coordinates
   */
  private float[] 
  getArcCoords_Bezier(final double startAngle, 
		      final double arcLength, 
		      BezierPointCreator c)
  {
    c.setShape(this);
    double WHOLE_ARC          = Math.toRadians(91.0);
    double curStartAngle      = Math.toRadians(startAngle);
    double curLength          = Math.toRadians(arcLength);
    // a negative arcLength is a clockwise arc: drawn from its end.
    if (curLength<0)
      {
	curLength     = -curLength;
	curStartAngle -= curLength;
      }

    int    loopCount          = (int)(curLength/WHOLE_ARC);
    double finalWhole         = curLength-loopCount*WHOLE_ARC;
        
    float[] coords =
      new float[2 + // move to first arc section start 
		1*loopCount*c.getCoordCount() + // points in whole arc sections
		(finalWhole<Double.MIN_VALUE?0:c.getCoordCount())]; // final in

    Vector2D   p1 = getPoint(curStartAngle);

    coords[0]       = (float)p1.getX();
    coords[1]       = (float)p1.getY();

    int index=2;
    while(loopCount>0)
      {
	index  += c.getBezierPointArray_XY(curStartAngle, 
					   WHOLE_ARC,
					   coords,
					   index);
	curStartAngle += WHOLE_ARC;
	loopCount--;	  
      }
    if (finalWhole<Double.MIN_VALUE)
      return coords;
    c.getBezierPointArray_XY(curStartAngle,
			     finalWhole,
			     coords,
			     index);
    return coords;
  }

  BezierPointCreator BezierQuad=
    new BezierPointCreator()
    {
	    public int getBezierPointArray_XY(double startRadian, 
					      double arcLength, 
					      float [] output,
					      int offset)
      {
	int i=offset;
	double a1 = startRadian;
	double a2 = startRadian+arcLength; // 2nd control point

	double da = arcLength;             // delta angle.

	Vector2D p2 = mEllipse.getPoint(a2);
	double 	 tan= -Math.tan(da/2);
	Vector2D q1 = mEllipse.getPointD1(a2).multiply(tan).plus(p2);

	output[i+0] = (float)q1.getX();
	output[i+1] = (float)q1.getY();
	output[i+2] = (float)p2.getX();
	output[i+3] = (float)p2.getY();
	return getCoordCount();
      }
	    public int getCoordCount(){return 4;}
	    public void setShape(Ellipse e){mEllipse=e;}
	    private Ellipse mEllipse=null;
    };


  /**
   *  BezierCubic 
   *  Cubic Bezier approximation of an elliptical arc section.
   */
  BezierPointCreator BezierCubic =
    new BezierPointCreator()
    {
      public int getBezierPointArray_XY(double startRadian, 
					double arcLength, 
					float [] output,
					int offset)
      {
	int i=offset;
	double a1    = startRadian;
	double a2    = startRadian + arcLength;
	double da    = arcLength;
	Vector2D p1  = mEllipse.getPoint(a1);
	Vector2D p2  = mEllipse.getPoint(a2);
	double tan 
	  = Math.tan(da/2);
	double sqrt
	  = Math.sqrt(4+3*tan*tan);
	double alpha = Math.sin(da) * (sqrt - 1) / 3; 
	Vector2D q1  = p1.clone().plus(mEllipse.getPointD1(a1).clone().multiply(alpha));
	Vector2D q2  = p2.clone().plus(mEllipse.getPointD1(a2).clone().multiply(-alpha));

	output[i++] = (float)q1.getX();
	output[i++] = (float)q1.getY();
	output[i++] = (float)q2.getX();
	output[i++] = (float)q2.getY();
	output[i++] = (float)p2.getX();
	output[i++] = (float)p2.getY();
	return getCoordCount();
      }

      public int getCoordCount(){return 6;}
      public void setShape(Ellipse e){mEllipse=e;}
      private Ellipse mEllipse=null;
    };


  private static interface BezierPointCreator
  {
    public void setShape(Ellipse e);
    public int  getCoordCount();
    public int getBezierPointArray_XY(double start_radian, 
				      double curlen_radian, 
				      float [] coords, 
				      int offset);
  }
}
