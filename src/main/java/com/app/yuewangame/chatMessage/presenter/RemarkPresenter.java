/*
 * Sends per-user chat settings through AppController. updateSwitch changes a switch for a foreign
 * id and, on success, tells the view to apply the invisible flag as a blacklist or do-not-disturb
 * change. saveRemark stores a remark for a target and, on success, shows a toast and passes the
 * text to onRemarkSaved. Each reply first ends the view's loading state, then goes through
 * checkResult, and a non-zero error shows the server's reason.
 */
package com.app.yuewangame.chatMessage.presenter;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.BaseViewPresenter;
import com.app.yuewangame.chatMessage.view.ChatInputView;

public class RemarkPresenter extends BaseViewPresenter {
    private ChatInputView view = null;
    private ApiController controller;
    /**
     * Shared callback that only shows the reason for a non-zero error; a success changes nothing.
     */
    private DataCallback<GeneralResultP> resultCallback = new DataCallback() {
    	
        @Override
        public void dataCallback(Object object) {
          onResult((GeneralResultP) object);	
		}

        public void onResult(GeneralResultP result) {
            view.requestDataFinish();
            if (!checkResult(result,true)) {
                return;
            }
            if (result.getError()==0){
            	
            }else {
                view.showToast(result.getError_reason());
            }
        }
    };
    /**
     * Handles replies exactly as resultCallback does.
     */
    private DataCallback<GeneralResultP> errorCallback = new DataCallback() {

        @Override
        public void dataCallback(Object object) {
        onResult((GeneralResultP) object);
        }

        public void onResult(GeneralResultP result) {
            view.requestDataFinish();
            if (!checkResult(result,true)) {
                return;
            }
         if (result.getError()==0){
            	
           }else {
                view.showToast(result.getError_reason());
           }
        }
    };

    public RemarkPresenter(ChatInputView view) {
        super(view);
        this.view = view;
        this.controller = AppController.getInstance();
    }

    public void release() {
      
    }
    /**
     * state and invisible are final so the reply acts on the values that were sent, not on
     * anything read later.
     */
    public void updateSwitch(int switchId, final int state, int foreignId,final boolean invisible) {
        controller.setSwitch(switchId,state,foreignId,new DataCallback() {

            @Override
            public void dataCallback(Object object) {
                onResult((GeneralResultP) object);
            }

        
            public void onResult(GeneralResultP result) {
                view.requestDataFinish();
                if (!checkResult(result,true)) {
                    return;
                }
                // On success the same invisible flag goes to setBlackList when state is
                // positive, otherwise to setDisturb. Example: state 1 calls
                // setBlackList(invisible), state 0 calls setDisturb(invisible).
                if (result.getError()==0){
                	if (state>0) {
						view.setBlackList(invisible);
					}else {
						view.setDisturb(invisible);	
					}             	
                }else {
                    view.showToast(result.getError_reason());
                }
            }

        });
    }
	/**
	 * remark is final so onRemarkSaved receives the text that was sent, and only after the server
	 * returns error 0.
	 */
	public void saveRemark(int targetId, final String remark) {
		controller.saveRemark(targetId,remark,new DataCallback() {
	
			@Override
			public void dataCallback(Object object) {
				onResult((GeneralResultP)object);
			}

			
			public void onResult(GeneralResultP result) {
			
				view.requestDataFinish();
                if (!checkResult(result,true)) {
                    return;
                }
                if (result.getError()==0){
                	view.showToast("备注成功！");
                	view.onRemarkSaved(remark);
                }else {
                    view.showToast(result.getError_reason());
                }
			}
		});
		
	}
}
