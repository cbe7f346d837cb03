// Replacement for Konfetti's ParticleSystem: emits particles at a rate for a time from an area, moves them
// by speed (px per 1/60 s) and direction, fades them over their time to live and draws them as circles.
package nl.dionsegijn.konfetti;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ParticleSystem {
    private final KonfettiView view;
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> colors = new ArrayList<>();
    private final List<Size> sizes = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private double minDegrees, maxDegrees;
    private float minSpeed, maxSpeed, minX, maxX, minY, maxY;
    private boolean fadeOut;
    private long timeToLive = 2000, start, duration, last;
    private int perSecond, emitted;

    ParticleSystem(KonfettiView view) {
        this.view = view;
    }

    public ParticleSystem addColors(int... colors) {
        for (int c : colors) this.colors.add(c);
        return this;
    }

    public ParticleSystem setDirection(double minDegrees, double maxDegrees) {
        this.minDegrees = minDegrees;
        this.maxDegrees = maxDegrees;
        return this;
    }

    public ParticleSystem setSpeed(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        return this;
    }

    public ParticleSystem setFadeOutEnabled(boolean fadeOut) {
        this.fadeOut = fadeOut;
        return this;
    }

    public ParticleSystem setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        return this;
    }

    /**
     * The shapes are ignored and each particle is drawn as a circle, while Konfetti draws the
     * shapes it is given.
     */
    public ParticleSystem addShapes(Shape... shapes) {
        return this;
    }

    public ParticleSystem addSizes(Size... sizes) {
        for (Size s : sizes) this.sizes.add(s);
        return this;
    }

    public ParticleSystem setPosition(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        return this;
    }

    public void streamFor(int particlesPerSecond, long emittingTime) {
        perSecond = particlesPerSecond;
        duration = emittingTime;
        start = last = SystemClock.uptimeMillis();
        emitted = 0;
        view.start(this);
    }

    public boolean doneEmitting() {
        return SystemClock.uptimeMillis() - start >= duration;
    }

    /** Moves and draws the particles; false once nothing is left to emit or show. */
    boolean render(Canvas canvas, long now) {
        float frames = Math.min(now - last, 100) * 60 / 1000f;
        last = now;
        for (long due = Math.min(now - start, duration) * perSecond / 1000; emitted < due; emitted++) emit(now);
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle p = it.next();
            float age = (now - p.born) / (float) timeToLive;
            if (age >= 1) {
                it.remove();
                continue;
            }
            p.x += p.vx * frames;
            p.y += p.vy * frames;
            paint.setColor(p.color);
            if (fadeOut) paint.setAlpha((int) (255 * (1 - age)));
            canvas.drawCircle(p.x, p.y, p.radius, paint);
        }
        return !particles.isEmpty() || !doneEmitting();
    }

    private void emit(long now) {
        Particle p = new Particle();
        double angle = Math.toRadians(minDegrees + random.nextDouble() * (maxDegrees - minDegrees));
        float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
        p.x = minX + random.nextFloat() * (maxX - minX);
        p.y = minY + random.nextFloat() * (maxY - minY);
        p.vx = (float) Math.cos(angle) * speed;
        p.vy = (float) Math.sin(angle) * speed;
        p.color = colors.get(random.nextInt(colors.size()));
        p.radius = sizes.get(random.nextInt(sizes.size())).sizeInDp * view.getResources().getDisplayMetrics().density / 2;
        p.born = now;
        particles.add(p);
    }

    private static class Particle {
        float x, y, vx, vy, radius;
        int color;
        long born;
    }
}
