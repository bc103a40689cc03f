/*
 * Starts a chain's AnimatorSet directly, without its delay or chained chains; getDelayedStarter
 * posts it for delayed starts.
 */
package unnamed;

class StartChainRunnable implements Runnable {
    final AnimationHelper.AnimationChain chain;
    StartChainRunnable(AnimationHelper.AnimationChain chain) {
        this.chain = chain;
    }

    public void run() {
        this.chain.animatorSet.start();
    }
}
