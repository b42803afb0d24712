package c.d.b.b.y;

import android.content.Context;

import b.t.z;

import c.d.b.b.b_2;

public class a_2
{
    public final int b_4;
    public final int c_4;
    public final boolean a;
    public final float d;

    /**
     * Fields are final, so every value is read once, at construction.
     */
    public a_2(Context context)
    {
        this.a = z.E0(context, b_2.elevationOverlayEnabled, false);
        this.b_4 = z.N(context, b_2.elevationOverlayColor, 0);
        this.c_4 = z.N(context, b_2.colorSurface, 0);
        this.d = context.getResources().getDisplayMetrics().density;
    }
}
