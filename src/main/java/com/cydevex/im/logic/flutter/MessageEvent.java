/*
 * Event object that PageRouter posts on EventBus: an int type code plus optional name and gid
 * strings; constructors that omit them leave those fields null.
 */
package com.cydevex.im.logic.flutter;

public class MessageEvent {
    public int type ;
    public String name ;
    public String gid;

    public int getType() {return type;}

    public MessageEvent(int type){
        this.type=type;
    }

    public MessageEvent(int type , String name){
        this.type=type;
        this.name=name;
    }

    public MessageEvent(int type , String name, String gid){
        this.type = type;
        this.name = name;
        this.gid = gid;
    }

}
