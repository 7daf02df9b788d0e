/*
 * Builds GET URLs for the mall's category and seller endpoints, fetches them through ParseTool and
 * turns each response into a model list. getCategory hands the stream straight to ParseTool's
 * category parser. Both seller methods instead read the stream into a string and parse it as JSON
 * with JsonUtil. Each call reads the project id from preferences. On a network, URI or parse
 * exception it prints the stack trace and returns the empty list it created at the start.
 */
package com.talvifen.fragment;

import com.talvifen.model.Category;
import com.talvifen.model.Mall;
import com.talvifen.util.JsonUtil;
import com.talvifen.util.ParseTool;
import com.talvifen.util.PublicFunction;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class MallHttpUtils
{   
    /**
     * 获取商城分类数据。
     * */
    public ArrayList<Category> getCategory(){
        ArrayList<Category> array = new ArrayList<Category>();
        ParseTool parse = new ParseTool();  
        // An unset preference leaves projectId empty in the query string.
        String projectId = PublicFunction.getPrefString("default_project_id", "");
        
        String url = "http://mall.example/qpi/rest/goodsModuleInfo/getGoodsCategoryArrayList?projectId="+projectId+"&moduleType="+"7";
        
        try
        {
            // array is replaced only when parsing returns, so an exception keeps the initial empty
            // list, which MallCategoryFarg shows as its empty state.
            InputStream is = parse.getUrlDataOfGet(url, false);
            array = parse.getCategoryList(is);
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (URISyntaxException e)
        {
            e.printStackTrace();
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        return array;
    }
    
    /**
     * 根据不同业务查询对应的商家列表。
     * */
    public ArrayList<Mall> getMallList(String parentId,String type ){
        ArrayList<Mall> array= new ArrayList<Mall>();
        ParseTool parseTool = new ParseTool();
        JsonUtil jsonUtil = new JsonUtil();
        String projectId = PublicFunction.getPrefString("default_project_id", "");
        
        String url = "";
        // With a parent id the sellers are filtered by it; otherwise parentId is sent empty. Both
        // parentId and type are appended without URL encoding, and searchField is left empty.
        if(!PublicFunction.isStringNullOrEmpty(parentId)){
        	url+="http://mall.example/qpi/rest/goodsModuleInfo/getGoodsSellerArrayList?projectId="+projectId
                    +"&parentId="+parentId+"&searchField="+"&searchType="+type;
        }else{
        	url+="http://mall.example/qpi/rest/goodsModuleInfo/getGoodsSellerArrayList?projectId="+projectId+"&parentId="
        			+"&searchField="+"&searchType="+type;
        }
        
        
        try
        {
            InputStream is = parseTool.getUrlDataOfGet(url, false);
            // The whole response body is read into one string before JSON parsing.
            String jsonStr = parseTool.InputStreamTOString(is);
            array = jsonUtil.parseMallList(jsonStr);
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        return array;
    }
    
    /**
     * Percent-encodes a query value as UTF-8, so spaces and non-ASCII search text survive in the
     * URL; if the charset were refused, the raw value is returned unchanged.
     */
    private static String encodeParam(String value){
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }
    
    /**
     * 根据不同查询条件查询对应的商家列表。
     * */
    public ArrayList<Mall> getSearchMallList(String filed ){
        ArrayList<Mall> array= new ArrayList<Mall>();
        ParseTool parseTool = new ParseTool();
        JsonUtil jsonUtil = new JsonUtil();
        String projectId = PublicFunction.getPrefString("default_project_id", "");
        
        String url = "";
        if(!PublicFunction.isStringNullOrEmpty(filed)){
        	// searchType is fixed at "2" for field searches, and parentId is left empty. The
        	// search text is URL encoded.
        	url+="http://mall.example/qpi/rest/goodsModuleInfo/getGoodsSellerArrayList?projectId="+projectId
                    +"&parentId="+"&searchField="+encodeParam(filed)+"&searchType="+"2";
        }
        
        
        try
        {
            InputStream is = parseTool.getUrlDataOfGet(url, false);
            String jsonStr = parseTool.InputStreamTOString(is);
            array = jsonUtil.parseMallList(jsonStr);
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        return array;
    }
    
}
