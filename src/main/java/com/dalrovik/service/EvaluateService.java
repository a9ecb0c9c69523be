/*
 * Fetches one page of product reviews, optionally filtered by level, and returns them with paging
 * and per-level review counts in an EvaluateJson. The public method builds the query from product
 * id, level and page, then blocks until an AsyncTask has downloaded and parsed the response. The
 * response is a JSON array whose first element carries the counts and a nested evaluateList of
 * review objects.
 */
package com.dalrovik.service;

import android.os.AsyncTask;

import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.vo.Evaluate;
import com.dalrovik.vo.EvaluateJson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateService {

	public static EvaluateJson getEvaluateJsonData(int prodId, int currentPage,String evalLevel) throws InterruptedException, ExecutionException {
		// The level string is inserted into the query exactly as passed, so an empty string still
		// sends evalLevel with no value.
		String uri = "/android/evaluate/getAndroidEvaluates.jhtml?prodId=" + prodId+"&evalLevel="+evalLevel+"&currentPage="+currentPage;
		String url = Constants.domain + uri;
		EvaluateJson evaluateJson = new GetEvaluateJson().execute(url).get();
		return evaluateJson;
	}
	
	private static class GetEvaluateJson extends AsyncTask<String, String, EvaluateJson> {
		@Override
		protected EvaluateJson doInBackground(String... params) {
			String url = params[0];
			EvaluateJson evaluateJson = new EvaluateJson();
			try {
				String info = HttpUtils.getHttpContent(url);
				JSONArray jsonArray = new JSONArray(info);
				// Only the first element is read; an empty array throws and the empty EvaluateJson
				// is returned.
				JSONObject jsonObject = (JSONObject)jsonArray.get(0);
				int countTotal = jsonObject.getInt("countTotal");
				int currentPage = jsonObject.getInt("currentPage");
				int pageSize = jsonObject.getInt("pageSize");
				int pageCount = jsonObject.getInt("pageCount");
				int allEvalNum = jsonObject.getInt("allEvalNum");
				int goodEvalNum = jsonObject.getInt("goodEvalNum");
				int middleEvalNum = jsonObject.getInt("middleEvalNum");
				int badEvalNum = jsonObject.getInt("badEvalNum");
				evaluateJson.setAllEvalNum(allEvalNum);
				evaluateJson.setBadEvalNum(badEvalNum);
				evaluateJson.setCountTotal(countTotal);
				evaluateJson.setCurrentPage(currentPage);
				evaluateJson.setGoodEvalNum(goodEvalNum);
				evaluateJson.setMiddleEvalNum(middleEvalNum);
				evaluateJson.setPageCount(pageCount);
				evaluateJson.setPageSize(pageSize);
				JSONArray jsonEval = jsonObject.getJSONArray("evaluateList");
				List<Evaluate> evaluates = new ArrayList<Evaluate>();
				for(int i=0;i<jsonEval.length();i++){
					JSONObject evalObject = jsonEval.getJSONObject(i);
					int prodId = evalObject.getInt("prodId");
					Integer evalLevel = evalObject.getInt("evalLevel");
					String nickname = evalObject.getString("nickname");
					String evalTime = evalObject.getString("evalTime");
					String evalContent = evalObject.getString("evalContent");
					String buyTime = evalObject.getString("buyTime");
					// All five picture keys must be present in every review, or parsing stops at
					// that review.
					String pic1 = evalObject.getString("pic1");
					String pic2 = evalObject.getString("pic2");
					String pic3 = evalObject.getString("pic3");
					String pic4 = evalObject.getString("pic4");
					String pic5 = evalObject.getString("pic5");
					Evaluate eva = new Evaluate();
					eva.setBuyTime(buyTime);
					eva.setEvalContent(evalContent);
					eva.setEvalLevel(evalLevel);
					eva.setEvalTime(evalTime);
					eva.setNickname(nickname);
					eva.setPic1(pic1);
					eva.setPic2(pic2);
					eva.setPic3(pic3);
					eva.setPic4(pic4);
					eva.setPic5(pic5);
					eva.setProdId(prodId);
					evaluates.add(eva);
				}
				// The list is set only when every review parses, so a mid-list error returns the
				// counts without any reviews.
				evaluateJson.setEvaluateList(evaluates);
				return evaluateJson;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Failures are printed, not thrown, so callers always get a non-null result from the
			// task.
			return evaluateJson;
		}
	}
	
}
