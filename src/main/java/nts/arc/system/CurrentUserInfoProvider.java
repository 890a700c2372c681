/*
 * Contract for supplying the current user's details as string key-value pairs.
 */
package nts.arc.system;

import java.util.Map;

/**
 * 現在のユーザーの情報を表現する
 *
 */
public interface CurrentUserInfoProvider {
	
	Map<String, String> allInfo();
}
