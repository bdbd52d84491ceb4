package oracle.xdo.generator.graphics2d.impl.math;

/**
 * A 2D vector. multiply and plus change this vector and return it.
 */
public class Vector2D
{
  private double mX;
  private double mY;

  public Vector2D(double x, double y)
  {
    mX = x;
    mY = y;
  }

  public double getX()
  {
    return mX;
  }

  public double getY()
  {
    return mY;
  }

  public Vector2D multiply(double factor)
  {
    mX *= factor;
    mY *= factor;
    return this;
  }

  public Vector2D plus(Vector2D v)
  {
    mX += v.mX;
    mY += v.mY;
    return this;
  }

  public Vector2D clone()
  {
    return new Vector2D(mX, mY);
  }
}
