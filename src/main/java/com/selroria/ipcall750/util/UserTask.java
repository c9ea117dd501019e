package com.selroria.ipcall750.util;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks: a public-callback wrapper around an android.os.AsyncTask,
 * run on the thread pool so that tasks do not wait for each other.
 */
public abstract class UserTask<Params, Progress, Result> {

	final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			UserTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return UserTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			UserTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			UserTask.this.onCancelled();
		}
	};

	/** Runs on the calling (main) thread before doInBackground. */
	public void onPreExecute() {
	}

	/** Runs on a worker thread. */
	public abstract Result doInBackground(Params... params);

	/** Runs on the main thread when doInBackground has ended and the task was not cancelled. */
	public void onPostExecute(Result result) {
	}

	/** Runs on the main thread instead of onPostExecute when the task was cancelled. */
	public void onCancelled() {
	}

	public UserTask<Params, Progress, Result> execute(Params... params) {
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return mTask.cancel(mayInterruptIfRunning);
	}

	public boolean isCancelled() {
		return mTask.isCancelled();
	}

	/** Started and neither finished nor cancelled. */
	public boolean isRunning() {
		return mTask.getStatus() == AsyncTask.Status.RUNNING && !mTask.isCancelled();
	}
}
