package unnamed;

/**
 * Calls requestUpdate on the given BackgroundWorker on whichever thread runs this.
 */
class WorkerRunnable implements Runnable{

	WorkerRunnable(BackgroundWorker _this) {
		super();
		this._this = _this;
	}
	@Override
	public void run(){
		_this.requestUpdate();
	}
	final BackgroundWorker _this;
}
