package lc.com.wup;

public final class R
{
  public R()
  {
  }

  public static final class string
  {
    public static final int app_name = 2131296302;

    public string()
    {
    }
  }
}
