// Part of the backend stand-in (see Backend): the want-to-buy tab's special car page
// (CarsStyleDetailNewActivity's WebView): the car, its price and a button that opens the app's
// specification sheet (HostApp.getSpecification); the app hands the choice back to specification().
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static server.Store.byId;

public class WantBuyApi {

	static void register(Map<String, Backend.Handler> m) {
		m.put("qctm/app/carDetail.x", r -> {
			JSONObject t = byId("tejiache", r.i("tid", 0));
			if (t == null) return "<html><body><p>该车已下架</p></body></html>";
			JSONObject c = FindApi.car(t);
			return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + c.get("cpp_detail_name")
					+ "</title><script>function specification(color, place){document.getElementById('spec').innerText=(color||'未选颜色')+' '+(place||'未选提车地');}</script>"
					+ "</head><body><h3>" + c.get("cpp_detail_name") + " " + c.get("car_detail_name") + "</h3><p>特价 " + FindApi.wan(t.getIntValue("current_price"))
					+ "万 指导价 " + FindApi.wan(c.getIntValue("zhi_dao_jia")) + "万</p><p id=\"spec\"></p>"
					+ "<button onclick=\"HostApp.getSpecification()\">选择颜色和提车地</button></body></html>";
		});
	}
}
