package com.renrinex.croplense.problemview;

import android.app.Activity;
import android.util.Log;

import com.renrinex.croplense.async.CreateAsyncHandler;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.serialization.SolutionObject;
import com.renrinex.croplense.utils.Util;

import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

/*
 * This class is used to transfer the solution details from server and also 
 * transfer the seen unseen details to the server;
 */
public class GetSolHandlerObject {

	private DataBaseHandler handler;
	private Activity activity;
	private String ReportId;

	/**
	 * Wraps DataBaseHandler to read, store and update solutions for a report, and runs the
	 * matching server calls on the given activity.
	 */
	public GetSolHandlerObject(Activity context) {
		handler = new DataBaseHandler(context);
		this.activity=context;
	}
	
	/*
	 * This method is used to get solution details from data base.
	 * And return to caller activity.
	 */
	public ArrayList<SolutionObject> getSolFromSQlite(String ReportID) {
		return handler.getSolution(ReportID);
	} 

	/*
	 * This method is used to get solution details from server.
	 */
	public void getLenseFromServer(MultipartEntity entity, String URL, final String ReportID) {
		// Kept in a field for InsertOnComplet, set again from this request's own id when its reply
		// arrives, so a second call before the first finishes does not change where it is stored.
		ReportId = ReportID;
		new AsyncCheckSol(activity, new OnCompleteListener() {

			@Override
			public void onComplete(String Response) {
				ReportId = ReportID;
				InsertOnComplet.onComplete(Response);
			}
		}, entity, URL).execute();
	}

	/*
	 * This method is used to insert the solution details into data base. 
	 * while getting from server.
	 */
	public void insertSoluSQlite(String Response, String ReportId) {

		try {
			// An empty or non-array response throws and is caught below, so nothing is inserted.
			JSONArray jaArray = new JSONArray(Response);
			ArrayList<SolutionObject> OBJECTS = new ArrayList<SolutionObject>();
			for (int i = 0; i < jaArray.length(); i++) {
				SolutionObject object = new SolutionObject();
				object.setGroupId(0);
				// A non-numeric ReportId throws NumberFormatException, which is caught below, so
				// the whole batch is dropped.
				object.setReportID(Integer.parseInt(ReportId));
				object.setSolutionId(jaArray.getJSONObject(i).getInt("SolutionId"));
				object.setSolutionReportedTo(0);
				object.setReportedBy(jaArray.getJSONObject(i).getString("UserName"));
				object.setSolution(""+ jaArray.getJSONObject(i).getString("Solution"));
				object.setSolvedDate(""
						+ jaArray.getJSONObject(i).getString("SolutionPostedDate"));
				object.setSolvedTime("");
				object.setSolutionAudioPath(""
						+ jaArray.getJSONObject(i).getString("SolutionAudioPath"));
				object.setSolutionVideoPath(""
						+ jaArray.getJSONObject(i).getString("SolutionVideoPath") == null ? ""

								: jaArray.getJSONObject(i).getString("SolutionVideoPath"));
				object.setPDAUpdatedStatus("");
				object.setSolutionStatus(""
						+ jaArray.getJSONObject(i).getString("SolutionStatus"));
				object.setUserId(""
						+ jaArray.getJSONObject(i).getString("UserId"));
				OBJECTS.add(object);
			}
			// The batch is inserted only after every element has parsed. One bad element means
			// nothing is inserted.
			handler.insertSolution(OBJECTS);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The read/unread reply is only logged.
	 */
	OnCompleteListener seenUnseenListener = new OnCompleteListener() {

		@Override
		public void onComplete(String Response) {
			Log.d("SEEN", "SNSEEN"+Response);	
		}
	};

	/*
	 * This method sends the report id and user id to the server
	 * to update the read state of the report's solutions.
	 */
	public void sendSeenUnseen(String ReportId, String UserId) {

		MultipartEntity entity = null;

		try {
			entity = new MultipartEntity();
			entity.addPart("ReportID", new StringBody(ReportId));
			entity.addPart("UserId", new StringBody(UserId));
			CreateAsyncHandler asyHandler = new CreateAsyncHandler(activity, seenUnseenListener, entity, Util.URLREAD_UNREAD, true);
			asyHandler.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

	OnCompleteListener InsertOnComplet = new OnCompleteListener() {

		@Override
		public void onComplete(String Response) {
			if (Response != null) {
				insertSoluSQlite(Response,ReportId);
			}
		}
	};
	/*
	 * This method is used to get unread solution from data base. and
	 * send those solution ID to the server.
	 */
	public void getUnSeenLense(String URL) {

		String UNSEEN = handler.getUnseen();
		// Sends a request only when the database reports at least one unseen solution.
		if (UNSEEN != null && !"".equals(UNSEEN)) {
			try {
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("SolutionIDs", new StringBody(UNSEEN));
				AsyncCheckSol unSeen = new AsyncCheckSol(activity,
						UnSeenonCompleteListener, entity, URL);
				unSeen.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	OnCompleteListener UnSeenonCompleteListener = new OnCompleteListener() {

		@Override
		public void onComplete(String Response) {
			
			if (Response != null) {
				insertSeenLense(Response);
			}
		}
	};

	/*
	 * This method is used to update the solution as a seen state.
	 * Using solution ID.
	 */
	private void insertSeenLense(String Response){
		
		try {
			JSONArray jaArray = new JSONArray(Response);
			// Each item needs "SolutionID" (capital ID) and "SolutionStatus". A bad item ends the
			// loop, but updates already made stay.
			for (int i = 0; i < jaArray.length(); i++) {
				String SoultionID = jaArray.getJSONObject(i).getString(
						"SolutionID");
				String SeenState = jaArray.getJSONObject(i).getString("SolutionStatus");
				handler.updateSeendetails(SoultionID, SeenState);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
 
}
