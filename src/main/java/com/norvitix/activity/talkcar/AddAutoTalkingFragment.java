/*
 * Composes a new post from text, up to six pictures, an optional car model and a location, then
 * submits it as a multipart request to one of three endpoints. Pictures come from the camera
 * (request 555) or the album picker (request 444). Each is rotated and scaled into the app's temp
 * directory, and its path goes into picPaths, which the grid adapter shows and the submit methods
 * upload. The picture viewer's delete broadcast removes pictures by index. The car chooser
 * (request 100) and place search (request 8) fill the fields that refresh() later turns into form
 * values. A successful submit hands the created post back to the host activity and finishes it.
 */
package com.norvitix.activity.talkcar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.activity.ImageScanAction;
import com.norvitix.activity.PoiSearchAction;
import com.norvitix.activity.R;
import com.norvitix.activity.SelectCarAction;
import com.norvitix.adapter.PictureGridAdapter;
import com.norvitix.album.ui.PhotoWallActivity;
import com.norvitix.album.util.AlbumHelper;
import com.norvitix.api.BlogApi;
import com.norvitix.application.LocalApplication;
import com.norvitix.entity.AutoTalking;
import com.norvitix.entity.CarStylePicture;
import com.norvitix.fragment.SubmitFragment;
import com.norvitix.util.ApiEndpoints;
import com.norvitix.util.BitmapUtils;
import com.norvitix.util.LogUtils;
import com.norvitix.util.http.NetworkRequest;
import com.norvitix.util.http.ResponseCallback;
import com.norvitix.view.PicSelectDialog;
import com.norvitix.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for text edits, clicks, grid taps and the picture-source dialog, so
 * every user action comes back to a method of this class.
 */
public class AddAutoTalkingFragment extends SubmitFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, PicSelectDialog.OnPicSourceListener {
    private GridView gridView;
    private PictureGridAdapter adapter;
    private EditText contentEdit;
    private TextView wordCountText;
    private LinearLayout brandLayout;
    private TextView brandText;
    private LinearLayout addressLayout;

    private String province;
    private String city;
    private String address;

    private TextView cityText;
    private TextView addressText;

    private String carId;
    private String carName;

    /**
     * Post kind read from the arguments. 0 chooses the friends hint and the normal or car-linked
     * endpoint, 2 chooses the question endpoint; refresh() has a submit branch only for these two
     * values.
     */
    private int type;
    private String cppId;
    private String cppName;
    /**
     * imagePath and price, like the car ids and names above, are set only by a RESULT_OK from the
     * car chooser and stay null until then.
     */
    private String imagePath;
    private String price;

    /**
     * Local paths of the processed pictures, in grid order. The grid shows this list and the
     * submit methods upload it as imgFile0, imgFile1 and so on.
     */
    private List<String> picPaths=new ArrayList<>();
    /**
     * Original album paths already imported, checked so that picking the same album picture again
     * does not add a second copy.
     */
    private List<String> uploadedPaths=new ArrayList<>();
    private AutoTalking autoTalking;
    /**
     * Temp file name of the latest capture or import; the camera result rebuilds its file path
     * from this value.
     */
    private String photoName;
    /**
     * Created on the main thread with the fragment, so the album worker thread uses it to add the
     * batch's new pictures (obj: their paths, then their album sources) to picPaths and
     * uploadedPaths, refresh the grid and hide the progress dialog. The message's what value is
     * ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object[] lists = (Object[]) msg.obj;
            picPaths.addAll((List<String>) lists[0]);
            uploadedPaths.addAll((List<String>) lists[1]);
            adapter.notifyDataSetChanged();
            hideLoading();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_add_auto_talking,container,false);
        // Bundle.getInt returns 0 when "type" is missing, so a missing key gives the normal-post
        // mode.
        type=getArguments().getInt("type");
        province = application.location.getProvince();
        // A null or empty location province falls back to a fixed default, and the same happens
        // for the city below, so that the city label and mapName are never blank.
        if (province==null||"".equals(province)){
            province = "四川";
        }
        city = application.location.getCity();
        if (city==null||"".equals(city)){
            city = "成都";
        }
        // address starts as the city name with the "市" suffix removed. For example, city "成都市"
        // gives both address and city "成都", and province "四川省" becomes "四川".
        address = city.replace("市", "");
        province=province.replace("省", "");
        city=city.replace("市", "");
        // initViews must run after city is final because it writes cityText, and setListeners
        // needs the views that initViews finds.
        initViews(view);
        setListeners();
        registerDeleteReceiver();
        // The adapter is built over picPaths. Each later change to that list is followed by
        // notifyDataSetChanged so that the grid redraws.
        adapter=new PictureGridAdapter(getActivity(),picPaths);
        gridView.setAdapter(adapter);
        if (type==0){
            contentEdit.setHint("把新鲜事告诉我的朋友...");
        }else {
            contentEdit.setHint("不知道该买什么车，问问懂车专家！");
        }
        return view;
    }

    private void initViews(View view){
        gridView= (GridView) view.findViewById(R.id.add_auto_talking_gridview);
        contentEdit=(EditText)view.findViewById(R.id.add_auto_talking_edit);
        wordCountText= (TextView) view.findViewById(R.id.add_auto_talking_num);
        brandLayout = (LinearLayout) view.findViewById(R.id.add_auto_talking_brand_ll);
        brandText = (TextView) view.findViewById(R.id.add_auto_talking_brand);
        addressLayout = (LinearLayout) view.findViewById(R.id.add_auto_talking_address_ll);
        cityText = (TextView) view.findViewById(R.id.add_auto_talking_city);
        addressText = (TextView) view.findViewById(R.id.add_auto_talking_address);
        cityText.setText(city);
    }

    private void setListeners(){
        gridView.setOnItemClickListener(this);
        contentEdit.addTextChangedListener(this);
        brandLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // With no pictures, any tap opens the source dialog.
        if (picPaths.size()==0){
            new PicSelectDialog(context,this).showDialog();
        }else if (picPaths.size()<6){
            if (position==picPaths.size()){
                new PicSelectDialog(context,this).showDialog();
            }else{
                // Opens the viewer at the tapped picture with every local path wrapped as a
                // CarStylePicture and deletion enabled. A deletion is handled by deleteReceiver
                // through the "image_option_action_delete" broadcast.
                Intent intent = new Intent();
                intent.setClass(context, ImageScanAction.class);
                intent.putExtra("index",position);
                ArrayList<CarStylePicture> list=new ArrayList<>();
                for (int i=0;i<picPaths.size();i++){
                    CarStylePicture picture=new CarStylePicture();
                    picture.setUrl(picPaths.get(i));
                    list.add(picture);
                }
                intent.putExtra("list",list);
                intent.putExtra("isDelete",true);
                startActivity(intent);
            }
        }else {
            // At six or more pictures no branch opens the source dialog, so taps only open the
            // viewer and the grid accepts no more pictures.
            Intent intent = new Intent();
            intent.setClass(context, ImageScanAction.class);
            intent.putExtra("index",position);
            ArrayList<CarStylePicture> list=new ArrayList<>();
            for (int i=0;i<picPaths.size();i++){
                CarStylePicture picture=new CarStylePicture();
                picture.setUrl(picPaths.get(i));
                list.add(picture);
            }
            intent.putExtra("list",list);
            intent.putExtra("isDelete",true);
            startActivity(intent);
        }
    }

    @Override
    public void selectPicClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_select_pic_photo:
                // A millisecond timestamp names the capture file, and case 555 rebuilds the same
                // path from photoName.
                photoName = System.currentTimeMillis() + ".jpg";
                Intent getImageByCamera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // From API 24 the camera gets a FileProvider content URI, since a file URI there
                // throws; request 555 reads the same file.
                StorageUtil.putCameraOutput(getActivity(), getImageByCamera, new File(LocalApplication.tempDir, photoName));
                startActivityForResult(getImageByCamera, 555);
                break;
            case R.id.dialog_select_pic_album:
                AlbumHelper.init(getActivity());
                Intent i = new Intent(getActivity(), PhotoWallActivity.class);
                // Passes the current picture count as "number" to the album picker.
                i.putExtra("number", picPaths.size());
                startActivityForResult(i, 444);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of SelectCarAction, started with request 100 from onClick.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    cppId = data.getStringExtra("cppId");
                    cppName = data.getStringExtra("cppName");
                    carId = data.getStringExtra("cpp_DID");
                    carName = data.getStringExtra("cpp_DName");
                    imagePath=data.getStringExtra("img");
                    price=data.getStringExtra("price");
                    // Replacing the "选择关联车型" placeholder text is the only sign that a car was
                    // chosen. refresh() and the submit methods compare brandText against that
                    // placeholder.
                    brandText.setText(cppName+" "+carName);
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    address = data.getStringExtra("address");
                    // This local type hides the field, so a place result never changes the post
                    // kind. Return type 0 resets the label to "所在位置", yet province, city and
                    // address still take the returned values.
                    int type=data.getIntExtra("type", 1);
                    if(type == 0){
                        addressText.setText("所在位置");
                    }else{
                        addressText.setText(address);
                    }
                    cityText.setText(city);
                }
                break;
            case 444:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only a picker result whose code is 100 imports pictures; any other result is
                    // ignored.
                    int code = data.getIntExtra("code", -1);
                    if (code == 100) {
                        final ArrayList<String> paths = data
                                .getStringArrayListExtra("paths");
                        showLoading();
                        // Decoding and scaling run off the main thread into the batch's own lists;
                        // the handler adds them to picPaths and uploadedPaths, which the grid and
                        // the delete receiver read, and refreshes the adapter on the main thread.
                        final List<String> added = new ArrayList<>();
                        final List<String> sources = new ArrayList<>();
                        new Thread() {
                            public void run() {
                                for (String path : paths) {
                                    // Skips paths imported earlier (uploadedPaths) or earlier in
                                    // this batch (sources). For example, picking A and B after A
                                    // was imported processes only B.
                                    if (!uploadedPaths.contains(path) && !sources.contains(path)) {
                                        try {
                                            // Each picture gets a fresh timestamp name in the temp
                                            // directory.
                                            photoName = System
                                                    .currentTimeMillis()
                                                    + ".jpg";
                                            String afterPath = LocalApplication.tempDir
                                                    + File.separator
                                                    + photoName;
                                            // The bitmap is rotated by the angle that getDegree
                                            // returns for the source and scaled against the screen
                                            // width and height before it is written to afterPath.
                                            Bitmap bitmap = BitmapUtils
                                                    .rotateAndScale(
                                                            path,
                                                            BitmapUtils
                                                                    .getDegree(path),
                                                            application.screenWidth,
                                                            application.screenHeight);
                                            BitmapUtils.saveImage(bitmap,
                                                    afterPath, path,
                                                    application.screenWidth,
                                                    application.screenHeight);
                                            BitmapUtils.copyAttributes(path,
                                                    afterPath);

                                            // A path is added to added only when processing did
                                            // not throw FileNotFoundException.
                                            added.add(LocalApplication.tempDir+File.separator+photoName);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        // The source is recorded even when its processing failed,
                                        // so a duplicate later in the same batch is skipped.
                                        sources.add(path);
                                    }
                                }
                                // One message carries the whole batch. The handler then appends
                                // both lists on the main thread, refreshes the grid and hides the
                                // loading dialog.
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = new Object[]{added, sources};
                                message.sendToTarget();
                            }
                        }.start();
                    }
                }
                break;
            case 555:
                if (resultCode == Activity.RESULT_OK) {
                    // The capture file was named in selectPicClick before the camera started.
                    String path = LocalApplication.tempDir + File.separator
                            + photoName;
                    try {
                        Bitmap bitmap = BitmapUtils
                                .rotateAndScale(
                                        path,
                                        BitmapUtils.getDegree(path),
                                        application.screenWidth,
                                        application.screenHeight);
                        // Source and target are the same path, so the captured file is overwritten
                        // with its rotated and scaled version.
                        BitmapUtils.saveImage(bitmap, path, path,
                                application.screenWidth,
                                application.screenHeight);
                        // Camera pictures go only into picPaths; uploadedPaths gets no entry for
                        // them.
                        picPaths.add(path);
                        adapter.notifyDataSetChanged();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Registered from onCreateView and unregistered in onDestroyView, so the receiver lives as
     * long as the fragment's view, with the highest priority.
     */
    private void registerDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("image_option_action_delete");
        filter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(deleteReceiver, filter);
    }

    /**
     * Skips unregistering when the fragment is no longer attached to an activity.
     */
    private void unregisterDeleteReceiver() {
        if (getActivity() != null && deleteReceiver != null) {
            getActivity().unregisterReceiver(deleteReceiver);
        }
    }

    private BroadcastReceiver deleteReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("image_option_action_delete")) {
                // A missing index arrives as -1. Any index outside picPaths is dropped, so a stale
                // broadcast cannot remove the wrong picture or throw.
                int index = intent.getIntExtra("index",-1);
                if (index < 0 || index >= picPaths.size()) {
                    return;
                }
                // uploadedPaths holds only album sources, so its entry at the same index is
                // removed only when the list reaches that index.
                if (uploadedPaths==null||uploadedPaths.size() == 0)
                {}
                else if (index < uploadedPaths.size()) {
                    uploadedPaths.remove(index);
                }
                picPaths.remove(index);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration made in onCreateView.
        unregisterDeleteReceiver();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The counter shows length against 800, for example "12/800". Above 800 characters it
        // keeps its last value.
        if (contentEdit.length()<=800) {
            wordCountText.setText(contentEdit.length() + "/" + 800);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void refresh() {
        super.refresh();
        //发帖请求
        if (contentEdit.length()==0&&picPaths.size() == 0&& brandText.getText().equals("选择关联车型")){
            showToast("写点什么呗...");
        }else {
            // The loading dialog opens before the request, and each success and failure callback
            // dismisses it.
            showLoading();
            switch (type){
                case 0:
                    // For type 0, the brand placeholder decides between a plain post and a post
                    // linked to the chosen car.
                    if (brandText.getText().toString().equals("选择关联车型")){
                        submitNormalBlog();
                    }
                    else{
                        submitTalkWithCarId();
                    }
                    break;
                case 2:
                    submitTalkWithCarInfo();
                    break;
            }
        }
    }

    private void submitNormalBlog()
    {
        String url = ApiEndpoints.apiBaseUrl+ "zsmc2/addnormalblog.x?";

        NetworkRequest request = NetworkRequest.getInstance();
        HashMap<String, String> textNVPs = new HashMap<String, String>();
        // uid comes from the app preferences and is an empty string when none is stored.
        textNVPs.put("uid",  LocalApplication.getInstance().preferences.getString("uid",""));
        textNVPs.put("content", contentEdit.getText().toString());
        // Coordinates are sent as their decimal string form.
        textNVPs.put("mapLng", application.location.getLongitude()+"");
        textNVPs.put("mapLat", application.location.getLatitude()+"");
        // mapName is "province,city,address", for example "四川,成都,成都". A fixed default is used only
        // when all three are empty.
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)
                && TextUtils.isEmpty(address)) {
            textNVPs.put("mapName", "四川,成都,成都");
        } else {
            textNVPs.put("mapName", province + "," + city + "," + address);
        }
        // A chosen car goes into carInfo as a one-element JSON array. A JSONException leaves
        // carInfo out and still sends the post.
        if (!brandText.getText().toString().equals("选择关联车型")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cppId",cppId);
                jsonObject.put("cppName",cppName);
                jsonObject.put("cpp_DID",carId);
                jsonObject.put("cpp_DName",carName);
                jsonObject.put("img",imagePath);
                jsonObject.put("price",price);
                JSONArray jsonArray =new JSONArray();
                jsonArray.put(jsonObject);
                LogUtils.log("my",jsonArray.toString());
                textNVPs.put("carInfo",jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, File> fileNVPs = new HashMap<String, File>();
        // Files are keyed by grid position, so three pictures go out as imgFile0, imgFile1 and
        // imgFile2.
        for (int i = 0; i < picPaths.size(); i++) {
            File file = new File(picPaths.get(i));
            fileNVPs.put("imgFile" + i, file);
        }
        request.fetchWithCallback(url, textNVPs, fileNVPs, new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                try {
                    // The raw response is parsed into an AutoTalking here. Any exception in this
                    // block shows a toast and keeps the screen open, and the finally clause
                    // dismisses the dialog in both cases.
                    autoTalking = NetworkRequest.parseObject(t.toString(), AutoTalking.class);
                    Intent intent = new Intent();
                    intent.putExtra("auto", autoTalking);
                    // Hands the parsed post back with type 0 before finishing the host activity.
                    intent.putExtra("type", 0);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }catch(Exception exp){
                    showToast("数据解析错误");
                    return;
                }finally{
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
                loadingDialog.dismiss();
            }

        });
    }

    /**问答页发贴*/
    private void submitTalkWithCarInfo() {
        // Builds the same text and file fields as submitNormalBlog but sends them through
        // BlogApi.addWendaBlog, whose success value is already an AutoTalking.
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> textNVPs = new HashMap<String, String>();
        textNVPs.put("uid",  LocalApplication.getInstance().preferences.getString("uid",""));
        textNVPs.put("content", contentEdit.getText().toString());
        textNVPs.put("mapLng", application.location.getLongitude()+"");
        textNVPs.put("mapLat", application.location.getLatitude()+"");
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)
                && TextUtils.isEmpty(address)) {
            textNVPs.put("mapName", "四川,成都,成都");
        } else {
            textNVPs.put("mapName", province + "," + city + "," + address);
        }
        if (!brandText.getText().toString().equals("选择关联车型")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cppId",cppId);
                jsonObject.put("cppName",cppName);
                jsonObject.put("cpp_DID",carId);
                jsonObject.put("cpp_DName",carName);
                jsonObject.put("img",imagePath);
                jsonObject.put("price",price);
                JSONArray jsonArray =new JSONArray();
                jsonArray.put(jsonObject);
                LogUtils.log("my",jsonArray.toString());
                textNVPs.put("carInfo",jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        HashMap<String, File> fileNVPs = new HashMap<String, File>();
        for (int i = 0; i < picPaths.size(); i++) {
            File file = new File(picPaths.get(i));
            fileNVPs.put("imgFile" + i, file);
        }
        api.addWendaBlog(textNVPs, fileNVPs, new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                loadingDialog.dismiss();
                autoTalking= (AutoTalking)t;
                Intent intent=new Intent();
                intent.putExtra("auto",autoTalking);
                // Returns the new post with type 2, which marks it as a question post.
                intent.putExtra("type",2);
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            }
            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
                loadingDialog.dismiss();
            }

        });
    }

    //发布车型
    private void submitTalkWithCarId() {
        // Builds the same uid, content, coordinate and mapName fields, but sends the chosen car as
        // flat form values instead of a carInfo JSON array.
        BlogApi api = BlogApi.newInstance();
        HashMap<String, String> textNVPs = new HashMap<String, String>();
        textNVPs.put("uid",  LocalApplication.getInstance().preferences.getString("uid",""));
        textNVPs.put("content", contentEdit.getText().toString());
        textNVPs.put("mapLng", application.location.getLongitude()+"");
        textNVPs.put("mapLat", application.location.getLatitude()+"");
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)
                && TextUtils.isEmpty(address)) {
            textNVPs.put("mapName", "四川,成都,成都");
        } else {
            textNVPs.put("mapName", province + "," + city + "," + address);
        }
        textNVPs.put("carId",carId);
        textNVPs.put("carName",carName);
        textNVPs.put("img",imagePath);
        // The price from the car chooser goes out under the key jiaGeQuJian.
        textNVPs.put("jiaGeQuJian",price);
        HashMap<String, File> fileNVPs = new HashMap<String, File>();
        for (int i = 0; i < picPaths.size(); i++) {
            File file = new File(picPaths.get(i));
            fileNVPs.put("imgFile" + i, file);
        }
        // BlogApi.addCheXiBlog hands back an AutoTalking, which is returned with type 0 like a
        // normal post.
        api.addCheXiBlog(textNVPs, fileNVPs, new ResponseCallback() {
            @Override
            public void onSuccess(Object t) {
                loadingDialog.dismiss();
                autoTalking= (AutoTalking) t;
                Intent intent = new Intent();
                intent.putExtra("auto", autoTalking);
                intent.putExtra("type",0);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                showToast(errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Starts the car chooser with request 100 and the place search with request 8;
        // onActivityResult handles the replies.
        switch (view.getId()){
            case R.id.add_auto_talking_brand_ll:
                Intent intent=new Intent(getActivity(), SelectCarAction.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.add_auto_talking_address_ll:
                Intent intent2=new Intent(getActivity(), PoiSearchAction.class);
                startActivityForResult(intent2, 8);
                break;
        }
    }
}
