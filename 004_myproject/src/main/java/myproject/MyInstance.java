/*
 * Looks up one app's instances through the AppService client and prints their IPs as one
 * comma-separated line, with the app id serving both as a credential and as the numeric lookup
 * key.
 */
package myproject;

import com.sohu.sce.api.model.AppInstance;
import com.sohu.sce.api.model.Credentials;
import com.sohu.sce.api.service.AppService;
import com.sohu.sce.api.service.ServiceFactory;

import java.util.List;

public class MyInstance {
    //获取某个app的instance信息的简单样例
    public String getInstanceList(String appId,String secret){
        Credentials c = new Credentials(appId, secret);//设置一个Credentials对象，包含appId和appSecret

        AppService service = ServiceFactory.getInstance();//获取AppService的实例

        service.setEndPoint("http://service.example/");//设置服务器地址

        // appId must parse as a decimal int, or NumberFormatException is thrown.
        List<AppInstance> list = service.findInstances(c, Integer.parseInt(appId));//调用findInstances服务
        StringBuilder sb=new StringBuilder();
        for(AppInstance app:list){
            sb.append(app.getIp()).append(",");
        }
        // Removes the trailing comma, so two instances give "ip1,ip2"; no instances return an
        // empty string.
        if(sb.length()>0){
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    public static void main(String []argv){
        MyInstance instance=new MyInstance();


        // Needs appId and secret as the first two arguments.
        System.out.println(instance.getInstanceList(argv[0],argv[1]));
    }

}
