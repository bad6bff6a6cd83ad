package com.prisario.music.view;

/**
 * Frame loop of SlideImageRaw: shows the next of its drawables and posts itself again, until the
 * view detaches and removes it.
 */
class SlideRunnable implements Runnable {
    private static final long FRAME_DELAY = 300L;
    private final SlideImageRaw view;

    SlideRunnable(SlideImageRaw view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setImageDrawable(view.drawables[view.currentIndex]);
        view.currentIndex = (view.currentIndex + 1) % view.drawables.length;
        view.postDelayed(this, FRAME_DELAY);
    }
}
