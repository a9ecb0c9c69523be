/*
 * Builds request URLs for product listings, searches, single products, SKUs, attributes and
 * promotions, and turns the server's JSON replies into value objects. Each public method joins
 * Constants.domain with an endpoint path and query string and starts one of the nested AsyncTask
 * classes with that URL. It then blocks on get() until the task's doInBackground has fetched the
 * body through HttpUtils.getHttpContent and parsed it. Most listing endpoints answer with a JSON
 * array whose first element carries paging fields and a productList array. The promotion lookup
 * also keeps its results in the shared CommonKeyValue.prodPromo map, keyed by SKU id.
 */
package com.dalrovik.service;

import android.os.AsyncTask;

import com.dalrovik.utils.CommonKeyValue;
import com.dalrovik.utils.Constants;
import com.dalrovik.utils.HttpUtils;
import com.dalrovik.utils.InputStreamUtils;
import com.dalrovik.vo.Product;
import com.dalrovik.vo.ProductAttr;
import com.dalrovik.vo.ProductJson;
import com.dalrovik.vo.ProductSku;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductService {
	
	/**
	 * Index listing for one page, with the reply's paging fields returned in the ProductJson.
	 */
	public static ProductJson getProductJsonData(int currentPage) throws Exception{
		String url=Constants.domain+"/android/product/getAndroidIndexProducts.jhtml?currentPage="+currentPage;
		// get() waits on the calling thread until doInBackground returns, so the caller gets the
		// parsed result rather than a pending task; an interruption or a failed task surfaces as
		// the declared exceptions.
		ProductJson productJson=new AndroidProduct().execute(url).get();
		return productJson;
	}
	
	/**
	 * The reply is a flat array of product objects with no paging wrapper, so the list parser is
	 * used instead of AndroidProduct.
	 */
	public static List<Product> getAdvProductList(String mid) throws InterruptedException, ExecutionException{
		String url=Constants.domain+"/android/product/getCustomProductList.jhtml?mid="+mid;
		List<Product> products=new getAndroidProductList().execute(url).get();
		return products;
	}
	
	public static ProductJson getProductSelectJsonData1(int currentPage,String productClassifyId,ArrayList<String> attrValueList,String sortName) throws Exception{
		// Only the first attribute value is sent, as the URL-encoded price parameter; an empty
		// list throws IndexOutOfBoundsException before any request is made.
		String url=Constants.domain+"/android/product/getAndroidSelectProductOneList.jhtml?productClassifyId="+productClassifyId+"&currentPage="+currentPage+"&sortName="+sortName+"&price="+InputStreamUtils.getURLEncoder(attrValueList.get(0));
		ProductJson productJson=new AndroidProduct().execute(url).get();
		return productJson;
	}
	
	public static ProductJson getProductSelectJsonData2(int currentPage,String productClassifyId,ArrayList<String> attrValueList,String sortName) throws Exception{
		StringBuffer sb=new StringBuffer();
		// Each value gets a numbered parameter in list order, so a two-item list adds attrValue0
		// and then attrValue1, each holding its value passed through
		// InputStreamUtils.getURLEncoder.
		for (int i = 0; i < attrValueList.size(); i++) {
			sb.append("&attrValue"+i+"="+InputStreamUtils.getURLEncoder(attrValueList.get(i)));
		}
		String url=Constants.domain+"/android/product/getAndroidSelectProductTwoList.jhtml?productClassifyId="+productClassifyId+"&currentPage="+currentPage+"&sortName="+sortName+sb.toString();
		ProductJson productJson=new AndroidProduct().execute(url).get();
		return productJson;
	}
	
	public static ProductJson getProductSelectJsonData3(int currentPage,String productClassifyId,ArrayList<String> attrValueList,String sortName) throws Exception{
		// Positions are fixed: index 0 is read as the brand name and index 1 as the price, so the
		// list needs at least two items or get throws IndexOutOfBoundsException.
		String brandName = attrValueList.get(0);
		String price = attrValueList.get(1);
		String url=Constants.domain+"/android/product/getAndroidSelectProductTwoList2.jhtml?productClassifyId="+productClassifyId+"&currentPage="+currentPage+"&sortName="+sortName+"&brandName="+InputStreamUtils.getURLEncoder(brandName)+"&price="+InputStreamUtils.getURLEncoder(price);
		ProductJson productJson=new AndroidProduct().execute(url).get();
		return productJson;
	}
	
	public static ProductJson getBrandProductList(int currentPage,int brandId,String sortName) throws InterruptedException, ExecutionException{
		// The brand id is sent as the salerBasicInfoId parameter.
		String url=Constants.domain+"/android/product/getBrandProductList.jhtml?salerBasicInfoId="+brandId+"&sortName="+sortName+"&currentPage="+currentPage;
		ProductJson productJson=new AndroidProduct().execute(url).get();
		return productJson;
	}
	
	
	/**
	 * Uses the search endpoint without a page number and keeps only the total count, returned as a
	 * decimal string; the key is appended as given.
	 */
	public static String getSearchProductsCount(String keyStr) throws InterruptedException, ExecutionException{
		String url=Constants.domain+"/android/product/getAndroidSearchProducts.jhtml?key="+keyStr;
		String count=new getListProductCount().execute(url).get();
		return count;
	}
	
	public static ProductJson getProductJsonData(int currentPage,String key,String sortName) throws InterruptedException, ExecutionException{
		
			String url;
			// sortName is added to the query only when it is neither null nor empty.
			if(sortName!=null&&!sortName.equals("")){
				url=Constants.domain+"/android/product/getAndroidSearchProducts.jhtml?currentPage="+currentPage+"&key="+key+"&sortName="+sortName;
			}else{
				url=Constants.domain+"/android/product/getAndroidSearchProducts.jhtml?currentPage="+currentPage+"&key="+key;
			}
		
			ProductJson productJson=new AndroidProduct().execute(url).get();
			return productJson;
	}
	
	public static Product getProductById(String prodId) throws InterruptedException, ExecutionException{
		String url=Constants.domain+"/android/product/getAndroidProdctById.jhtml?prodId="+prodId;
		// Yields null when the request or parsing fails, so callers must check the result.
		Product product=new GetAndroidProduct().execute(url).get();
		return product;
	}
	
	
	
	public static String getProductPromoBySkuId(int productSkuId){
		String url=Constants.domain+"/android/product/getProductPromo.jhtml?productSkuId="+productSkuId;
		// Promotion text is cached per SKU id in the shared CommonKeyValue.prodPromo map, so only
		// the first lookup for an id goes to the network.
		String promo=CommonKeyValue.prodPromo.get(productSkuId);
		if(promo==null){
			try {
				// The task returns an empty string when its request fails, and that value is
				// cached like any other; an exception from get() leaves promo null and caches
				// nothing, so the next call tries again.
				promo=new getProductpromo().execute(url).get();
				CommonKeyValue.prodPromo.put(productSkuId,promo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return promo;
	}
	
	public static ProductSku getProductSkuBySkuId(int productSkuId){
		String url=Constants.domain+"/android/product/getAndroidProductSku.jhtml?productSkuId="+productSkuId;
		// This empty ProductSku is the fallback if get() throws, and the task also returns an
		// empty one when parsing fails, so the result is never null.
		ProductSku productSku=new ProductSku();
		try {
			productSku=new getProductSku().execute(url).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productSku;
	}
	
	public static ProductAttr getProductAttrById(String prodId) throws InterruptedException, ExecutionException{
		String url=Constants.domain+"/android/product/getAndroidProductAttrById.jhtml?prodId="+prodId;
		// Null when the request or parsing fails.
		ProductAttr productAttr=new GetProductAttr().execute(url).get();
		return productAttr;
	}
	
	/**
	 * Returns "0" when the request fails or the reply array is empty.
	 */
	private static class getListProductCount extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String url=params[0];
			int countTotal=0;
			try {
				String info=HttpUtils.getHttpContent(url);
				JSONArray jsonArray=new JSONArray(info);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json=jsonArray.getJSONObject(i);
					// Each element overwrites the total, so the value kept is that of the last
					// element: for [{countTotal:3},{countTotal:8}] the result is "8".
					countTotal=json.getInt("countTotal");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return countTotal+"";
		}
	}
	
	/**
	 * Parses a paged reply, a JSON array whose element 0 holds countTotal, currentPage, pageSize,
	 * pageCount and productList; elements after 0 are ignored.
	 */
	private static class AndroidProduct extends AsyncTask<String, String, ProductJson>{

		@Override
		protected ProductJson doInBackground(String... params) {
			String url=params[0];
			ProductJson productJson=new ProductJson();
			try {
				String info=HttpUtils.getHttpContent(url);
				JSONArray jsonArray=new JSONArray(info);
				JSONObject json=jsonArray.getJSONObject(0);
				int countTotal=json.getInt("countTotal");
				int currentPage=json.getInt("currentPage");
				int pageSize=json.getInt("pageSize");
				int pageCount=json.getInt("pageCount");
				JSONArray productListJson=json.getJSONArray("productList");
				// Products are gathered locally and the ProductJson setters run only after every
				// item has parsed, so one bad item leaves the ProductJson exactly as newly
				// constructed rather than half filled.
				List<Product> products=new ArrayList<Product>();
				for (int j = 0; j < productListJson.length(); j++) {
					JSONObject productObj=productListJson.getJSONObject(j);
					int prodId=productObj.getInt("prodId");
					String prodPic=productObj.getString("prodPic");
					String prodName=productObj.getString("prodName");
					Double prodPrice=productObj.getDouble("prodPrice");
					Double marketPrice=productObj.getDouble("marketPrice");
					int prodSkuId=productObj.getInt("prodSkuId");
					Product product=new Product();
					product.setProdId(prodId);
					product.setProdName(prodName);
					product.setProdPic(prodPic);
					product.setProdPrice(prodPrice);
					product.setMarketPrice(marketPrice);
					product.setProdSkuId(prodSkuId);
					products.add(product);
				}
				productJson.setCountTotal(countTotal);
				productJson.setCurrentPage(currentPage);
				productJson.setPageCount(pageCount);
				productJson.setPageSize(pageSize);
				productJson.setProducts(products);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return productJson;
		}

	}
	
	/**
	 * A failure part-way returns the products parsed before it, and a failed request returns an
	 * empty list, never null.
	 */
	private static class getAndroidProductList extends AsyncTask<String, String, List<Product>>{

		@Override
		protected List<Product> doInBackground(String... params) {
			String url=params[0];
			List<Product> products=new ArrayList<Product>();
			try {
				String info=HttpUtils.getHttpContent(url);

				JSONArray jsonArray=new JSONArray(info);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json=jsonArray.getJSONObject(i);
					int prodId=json.getInt("prodId");
					String prodPic=json.getString("prodPic");
					String prodName=json.getString("prodName");
					Double prodPrice=json.getDouble("prodPrice");
					Double marketPrice=json.getDouble("marketPrice");
					int prodSkuId=json.getInt("prodSkuId");
					Product product=new Product();
					product.setMarketPrice(marketPrice);
					product.setProdId(prodId);
					product.setProdName(prodName);
					product.setProdPic(prodPic);
					product.setProdPrice(prodPrice);
					product.setProdSkuId(prodSkuId);
					products.add(product);
				}
			} catch (Exception e) {			
				e.printStackTrace();
			}
			
			return products;
		}
	}
	
	/**
	 * Reads only element 0 of the reply array.
	 */
	private static class GetAndroidProduct extends AsyncTask<String, String, Product>{

		@Override
		protected Product doInBackground(String... params) {
			Product product;
			String url=params[0];
			try {
				String info=HttpUtils.getHttpContent(url);
				
				JSONArray jsonArray=new JSONArray(info);
				JSONObject json=jsonArray.getJSONObject(0);
				int prodId=json.getInt("prodId");
				String prodPic=json.getString("prodPic");
				String prodName=json.getString("prodName");
				Double prodPrice=json.getDouble("prodPrice");
				Double marketPrice=json.getDouble("marketPrice");
				int prodSkuId=json.getInt("prodSkuId");
				product=new Product();
				product.setMarketPrice(marketPrice);
				product.setProdId(prodId);
				product.setProdName(prodName);
				product.setProdPic(prodPic);
				product.setProdPrice(prodPrice);
				product.setProdSkuId(prodSkuId);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including an empty array or a missing key, yields null instead of a
				// partly set product.
				product=null;
			}
			
			return product;
		}
	}

	
	/**
	 * Returns the raw response body unparsed; on failure the empty string set before the try is
	 * returned.
	 */
	public static class getProductpromo extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			String url=params[0];
			String info="";
			try {
				info=HttpUtils.getHttpContent(url);		
			} catch (Exception e) {				
				e.printStackTrace();
			}			
			return info;
		}
	}

	
	public static class getProductSku extends AsyncTask<String, String, ProductSku>{

		@Override
		protected ProductSku doInBackground(String... params) {
			String url=params[0];
			// Keys use the server's snake_case names; a missing key skips every setter, so an
			// empty ProductSku is returned.
			ProductSku productSku=new ProductSku();
			try {
				String info=HttpUtils.getHttpContent(url);
				
				JSONArray jsonArray=new JSONArray(info);
				JSONObject jsonObject=jsonArray.getJSONObject(0);
				Integer prod_sku_id=jsonObject.getInt("prod_sku_id");
				Integer prod_id=jsonObject.getInt("prod_id");
				String product_no=jsonObject.getString("product_no");
				Double price=jsonObject.getDouble("price");
				Integer stock_qty=jsonObject.getInt("stock_qty");
				productSku.setPrice(price);
				productSku.setProd_id(prod_id);
				productSku.setProd_sku_id(prod_sku_id);
				productSku.setProduct_no(product_no);
				productSku.setStock_qty(stock_qty);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return productSku;
		}

	}
	
	/**
	 * Reads element 0 and needs all seven keys; any missing key or failed request gives null.
	 */
	private static class GetProductAttr extends AsyncTask<String,String,ProductAttr>{

		@Override
		protected ProductAttr doInBackground(String... params) {
			String url=params[0];
			ProductAttr attr;
			try {
				String info=HttpUtils.getHttpContent(url);			
				JSONArray jsonArray=new JSONArray(info);				
				JSONObject jsonObject=jsonArray.getJSONObject(0);
				
				int prodId=jsonObject.getInt("prodId");
				String brand=jsonObject.getString("brand");
				String style=jsonObject.getString("style");
				String material=jsonObject.getString("material");
				String priceRange=jsonObject.getString("priceRange");
				String scene=jsonObject.getString("scene");
				String packing=jsonObject.getString("packing");
				attr=new ProductAttr();
				attr.setBrand(brand);
				attr.setMaterial(material);
				attr.setPacking(packing);
				attr.setPriceRange(priceRange);
				attr.setProdId(prodId);
				attr.setScene(scene);
				attr.setStyle(style);		
			} catch (Exception e) {
				e.printStackTrace();
				attr=null;
			}
			return attr;
		}
	}
	
	
}
