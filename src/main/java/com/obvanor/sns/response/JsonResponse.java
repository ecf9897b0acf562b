/*
 * Base for JSON replies: parseBody decodes the raw bytes into text, reads the STATUS, MSG and
 * relation header fields, and on status 0 hands a payload to the subclass's parserJson. The
 * payload is the "data" object when "data" is a JSON object, and otherwise the whole envelope.
 * Subclasses whose "data" is an array, string or number therefore read it by key from the envelope
 * they receive.
 */
package com.obvanor.sns.response;

import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public abstract class JsonResponse extends Response
{
	public String content="";
	
	public int curPage=1;
	public int pageSize;
	public int totalRecords;
	public int totalPage;
	
	@Override
	public void parseBody(byte[] buffer,RequestTask task)
	{
		try {
			// Decodes with the platform default charset.
			this.content=new String(buffer);
			JSONObject jsonObj=new JSONObject(this.content);
			this.parseJsonHead(jsonObj);
			// The body is parsed only on status 0. Any exception is printed and the status code is
			// set to -1.
			if (this.getStatusCode() == 0) {
				JSONObject jsonData = jsonObj.optJSONObject("data");
				if (jsonData == null) {
					this.parserJson(jsonObj);
				}else {
					this.parserJson(jsonData);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			this.setStatusCode(-1);
		}
	}
	
	protected void parseJsonHead(JSONObject jsonObj)
	{
		if (jsonObj!=null) {
			String status=jsonObj.optString("STATUS", "-1");
			// A missing STATUS gives -1, and a non-numeric one makes parseInt throw, which
			// parseBody turns into -1.
			this.setStatusCode(Integer.parseInt(status));
			
			String msg=jsonObj.optString("MSG", "");
			this.setMsg(msg);
			
			String relation=jsonObj.optString("relation", "");
			this.setRelation(relation);
			
			System.out.println("cmd="+this.getMsg()+"  state="+this.getStatusCode());
		}
	}
	
	protected void parseJsonPage(JSONObject jsonObj)
	{
		if (jsonObj!=null) {
			// Missing keys fall back to page 1 and to 0 for the other three counts.
			this.curPage=jsonObj.optInt("page", 1);
			this.pageSize=jsonObj.optInt("psize", 0);
			this.totalRecords=jsonObj.optInt("total", 0);
			this.totalPage=jsonObj.optInt("tpage", 0);
		}
	}
	
	private String read(InputStream input) throws Exception{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		byte[] data=new byte[1024];
		int len=0;
		while((len=input.read(data))!=-1){
			baos.write(data,0,len);
		}
		baos.close();
		return new String(baos.toByteArray());
	}
	
	public abstract void  parserJson(JSONObject jsonObj) throws Exception;

}
