/*
 * Reads or sets the date of a cached CalendarView or DatePicker; the work runs in a
 * CalendarRunnable handed to UIWatcher.post, so the runnable, not runTaskActions, sets
 * mTaskFinishedEvent. The second parameter picks the operation: 0 reads the date chosen by the
 * first parameter and pushes its day, month and year, and any other value sets a CalendarView's
 * date from parameters three to five.
 */
package com.welvitro.playing.v2.objects;

import android.widget.CalendarView;
import android.widget.DatePicker;

import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.objectscache.ObjectCache;
import com.welvitro.objectscache.ObjectCacheStorage;
import com.welvitro.tcpMessaging.IMessageSender;

import java.util.Calendar;

public class GetCalendarDateTask extends PlayTask {

	public GetCalendarDateTask(ObjectCommand cmd, IMessageSender messSender) {
		super(cmd, messSender);
	}

	@Override
	protected void runTaskActions() {
		UIWatcher.post(new CalendarRunnable(mCmd));
	}
	
	
	
	private final class CalendarRunnable implements Runnable{
		/**
		 * Shadows the task's mCmd inside the runnable; it holds the command passed in at
		 * construction.
		 */
		final private ObjectCommand mCmd;
		
		
		
		private CalendarRunnable(ObjectCommand cmd) {
			super();
			this.mCmd = cmd;
		}
		
		/**
		 * The three helpers return 0 for any other type, but run calls them only after rejecting
		 * other types.
		 */
		private long getMinDate(Object object){
			long minDate = 0;
			if( object instanceof CalendarView){
				CalendarView view = (CalendarView) object;
				minDate = view.getMinDate();
			}else if(object instanceof DatePicker){
				DatePicker picker = (DatePicker) object;
				minDate = picker.getMinDate();
			}
			return minDate;
		}
		
		private long getMaxDate(Object object){
			long maxDate = 0;
			if( object instanceof CalendarView){
				CalendarView view = (CalendarView) object;
				maxDate = view.getMaxDate();
			}else if(object instanceof DatePicker){
				DatePicker picker = (DatePicker) object;
				maxDate = picker.getMaxDate();
			}
			return maxDate;
		}
		
		private long getCurrentDate(Object object){
			long currentDate = 0;
			if( object instanceof CalendarView){
				CalendarView view = (CalendarView) object;
				currentDate = view.getDate();
			}else if(object instanceof DatePicker){
				DatePicker picker = (DatePicker) object;
				// DatePicker gives only year, month and day, so the time of day comes from the
				// current clock.
				Calendar calendar = Calendar.getInstance();
				calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				currentDate = calendar.getTimeInMillis();
			}
			return currentDate;
		}
		
		@Override
		public void run() {
			final ObjectCacheStorage defCache = ObjectCache.getDefaultStorage();
			Object object = defCache.getCachedObject(mCmd.ObjectID);
			if(object == null || !(object instanceof CalendarView || object instanceof DatePicker)){
				setNotFoundObjectResult();
				mTaskFinishedEvent.set();
				return;
			}
			int DateIndex = Integer.parseInt(mCmd.paramVals.get(0));
			int DateOperation = Integer.parseInt(mCmd.paramVals.get(1));
			if( DateOperation == 0){
				long msec;
				// 0 selects the minimum, 1 the maximum, and any other number the current date.
				if(DateIndex == 0){
					msec = getMinDate(object);
				}else if(DateIndex == 1){
					msec = getMaxDate(object);
				}else{
					msec = getCurrentDate(object);
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(msec);
				mResultsSerialyzer.pushSuccessResult(calendar.get(Calendar.DAY_OF_MONTH), int.class.getName());
				// Calendar.MONTH is zero-based, so January is pushed as 0.
				mResultsSerialyzer.pushSuccessResult(calendar.get(Calendar.MONTH), int.class.getName());
				mResultsSerialyzer.pushSuccessResult(calendar.get(Calendar.YEAR), int.class.getName());
				
				mTaskFinishedEvent.set();
			}else{
				// Setting works only on CalendarView; a DatePicker here gets the not-found result.
				if(!(object instanceof CalendarView)){
					setNotFoundObjectResult();
					mTaskFinishedEvent.set();
					return;
				}
				CalendarView view = (CalendarView) object;
				int year = Integer.parseInt(mCmd.paramVals.get(2));
				int month = Integer.parseInt(mCmd.paramVals.get(3));
				int day = Integer.parseInt(mCmd.paramVals.get(4));
				Calendar calendar = Calendar.getInstance();
				// month is read as Calendar's zero-based month, the same form the read path
				// pushes.
				calendar.set(year, month, day);
				long time = calendar.getTimeInMillis();
				// CalendarView.setDate throws for a date outside its min and max, so the handler
				// clamps to the crossed bound; a failing time not above the maximum is treated as
				// below the minimum.
				try{
					view.setDate(time);
				}catch(Exception ex){
					//Wrong date
					if(time>view.getMaxDate()){
						view.setDate(view.getMaxDate());
					}else{
						view.setDate(view.getMinDate());
					}
				}
				// The set path pushes no result before finishing.
				mTaskFinishedEvent.set();
			}
		}
	}
}
