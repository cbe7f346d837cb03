// Replacement for Konfetti's KonfettiView: runs and draws the particle systems built on it.
package nl.dionsegijn.konfetti;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KonfettiView extends View {
    private final List<ParticleSystem> systems = new ArrayList<>();

    public KonfettiView(Context context) {
        super(context);
    }

    public KonfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleSystem build() {
        return new ParticleSystem(this);
    }

    public void stop(ParticleSystem system) {
        systems.remove(system);
        invalidate();
    }

    /**
     * Package-private in this stub, whereas Konfetti's KonfettiView.start is public.
     */
    void start(ParticleSystem system) {
        if (!systems.contains(system)) systems.add(system);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        for (Iterator<ParticleSystem> it = systems.iterator(); it.hasNext(); ) {
            if (!it.next().render(canvas, now)) it.remove();
        }
        if (!systems.isEmpty()) postInvalidateOnAnimation();
    }
}
