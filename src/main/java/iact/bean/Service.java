/*
 * Plain holder of a service's id, name and prompt strings; each is null until its setter runs, and
 * no value is checked.
 */
package iact.bean;

/**
 * 在线客服服务(通道)封装: 登录应答中按 名称、ID、提示语 的顺序下发
 */
public class Service {

    private String id; //服务ID
    private String name; //服务名称
    private String prompt; //提示语

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
