package maps.minecraft.collections.big.arkcraft;

/**
 * Receives an ad's events. Each method does nothing unless overridden.
 */
public class AdListener {

    /**
     * The ad failed to load, with the error code.
     */
    public void a(int errorCode) {
    }

    /**
     * The ad loaded.
     */
    public void a() {
    }

    /**
     * The shown ad was closed.
     */
    public void c() {
    }
}
