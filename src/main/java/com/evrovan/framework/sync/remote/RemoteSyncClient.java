/*
 * Sends one sync command to the server and returns the server's per-type VersionedData; "update"
 * fetches records newer than the given versions and "commit" uploads records. Each command is
 * wrapped in a UserCommands message for the user, packed with PageCodec, and posted with the
 * session id as an sgid cookie. Only the first command of the unpacked reply is read. Results come
 * back as a Pair2 of code and value: 0 on success, 8000 when any exception is thrown, and 8001
 * when a single-type wrapper finds no first entry.
 */
package com.evrovan.framework.sync.remote;

import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.net.Pair2;
import com.evrovan.framework.sync.core.SyncVersion;
import com.evrovan.framework.cache.proto.PageCodec;
import com.evrovan.framework.cache.proto.SyncProtos;
import com.evrovan.framework.cache.proto.SyncProtos.AccountInfo;
import com.evrovan.framework.cache.proto.SyncProtos.Command;
import com.evrovan.framework.cache.proto.SyncProtos.DataRecord;
import com.evrovan.framework.cache.proto.SyncProtos.TreeNode;
import com.evrovan.framework.cache.proto.SyncProtos.VersionedData;
import com.evrovan.framework.sys.SystemHolder;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RemoteSyncClient {
	private final String updateOp = "update";
	private final String commitOp = "commit";
	/**
	 * SyncManager compares the reply's status against these two strings with TextUtils.equals, so
	 * the match is exact, including case and the space.
	 */
	public final String okStatus = "ok";
	public final String needUpdateStatus = "need update";
	private HttpClient client;

	public RemoteSyncClient() {
		client = SystemHolder.getInstance()
				.getComponent(HttpClient.class);
	}

	// 用post发送数据包
	private byte[] post(String sessionId, byte[] data) {
		byte[] result = null;
		Map<String, String> headerMap = new HashMap<String, String>();
		// 添加Cookie信息
		headerMap.put("Cookie", "sgid=" + sessionId);
		headerMap.put("Host", "data-sync.example");
		
		// 发送Post
		result = client
				.postBytes("https://data-sync.example/sync",
								headerMap, data);
		return result;
	}

	// 构造请求并返回服务器的第一条命令
	private SyncProtos.Command request(String id, String sessionId,
			SyncProtos.Command info) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		byte[] pack = PageCodec.pack(
				SyncProtos.UserCommands.newBuilder().setUserName(id)
						.addCommandContainer(info).build().toByteArray(), 0);

		byte[] data = post(sessionId, pack);

		SyncProtos.Command cmd = null;
		// A null reply body leaves cmd null; fetchData and commitData then throw
		// NullPointerException on getCmdUser and report code 8000.
		if (data != null) {
			// 转换命令
			SyncProtos.UserCommands cmds = SyncProtos.UserCommands
					.parseFrom(PageCodec.unpack(data));
			// 取第一条命令
			if (cmds.getCommandContainerCount() > 0) {
				// Any further commands in the reply are ignored.
				cmd = cmds.getCommandContainer(0);
			}
		}
		return cmd;
	}

	/**
	 * 用给定的版本号向服务器更新数据，返回更新的数据列表
	 * 
	 * @param id
	 *            账户id
	 * @param sessionId 该用户的sgid
	 * @param vers 占位的数据,其中的VersionLower是版本号
	 * @return code, List<VersionedData>
	 */
	public Pair2 fetchData(String id,String sessionId, Collection<SyncVersion> vers) {
	    Pair2 result;
	    
		try {
			AccountInfo.AccountInfoBuilder info = AccountInfo
					.newBuilder().setAccountName(id);

			// One entry per tracker carries only its type and current stored version, with no
			// records; a null collection throws inside the try and becomes code 8000.
			for (SyncVersion sv : vers) {
			    String dataType = sv.getType();
				long version = sv.getVersion();
				VersionedData.VersionedDataBuilder vd = VersionedData
						.newBuilder().setVersionLower(version).setDataType(dataType);
				info.addDataWrapperContainer(vd);
			}

			TreeNode.TreeNodeBuilder node = TreeNode
					.newBuilder().setDetails(info);

			Command updatinCmd = Command.newBuilder()
					.setCmd(updateOp).setCmdUser(node).buildChecked();
			Command getedCmd = request(id, sessionId, updatinCmd);

			AccountInfo respAccount = getedCmd.getCmdUser().getDetails();
			List<VersionedData> rsp = respAccount.getDataWrapperContainerList();
			
			// Code 0 may still carry an empty list when the server returns no entries.
			result = new Pair2(0, rsp);
		} catch (Exception e) {
			e.printStackTrace();
			// Declared codec and crypto exceptions from request, parse errors and null
			// dereferences all land here as code 8000 with a null value.
			result = new Pair2(8000, null);
		}
		return result;
	}
	
	/**
	 * @id: 用户ID
	 * @sessionId: 会话ID
	 * @ver 待更新的数据对应的版本信息
	 * @return code, VersionedData
	 */
	public Pair2 fetchItem(String id, String sessionId, SyncVersion ver) {
		// Wraps a single tracker for fetchData and unwraps the first entry. Code 0 with a non-null
		// first entry gives Pair2(0, entry), an empty list or a null entry gives 8001, and code
		// 8000 passes through unchanged.
		Collection<SyncVersion> vers = new ArrayList<SyncVersion>();
		vers.add(ver);
		
		Pair2 p = fetchData(id, sessionId, vers);
		if (p != null && p.code == 0) {
			List<VersionedData> rsp = (List<VersionedData>) p.value;
			if (rsp != null && rsp.size() > 0) {
				VersionedData data = rsp.get(0);
				if (data != null)
					p = new Pair2(0, data);
				else
					p = new Pair2(8001, null);
			} else
				p = new Pair2(8001, null);
		}
		return p;
	}

	/**
	 * 
	 * @param id
	 *            用户ID
	 * @param sessionId
	 *            用户登陆后取得的Cookie
	 * @param vers
	 *            : Map<版本信息, 待提交的DataRecord>
	 * @return code, List<VersionedData>
	 */
	public Pair2 commitData(String id, 
			String sessionId, Map<SyncVersion, Collection<DataRecord>> vers) {
	    Pair2 result;
		try {

			AccountInfo.AccountInfoBuilder acctInfo = AccountInfo
					.newBuilder().setAccountName(id);
			
			for (Map.Entry<SyncVersion, Collection<DataRecord>> entry : vers.entrySet()) {
				// Each map entry becomes one VersionedData carrying the tracker's type, its
				// version read from preferences at send time, and all records for that type.
				acctInfo.addDataWrapperContainer(VersionedData
						.newBuilder().setVersionLower(entry.getKey().getVersion())
						.setDataType(entry.getKey().getType())
						.addAllDataChain(entry.getValue()));
			}
			
			TreeNode.TreeNodeBuilder node = TreeNode
					.newBuilder().setDetails(acctInfo);

			Command commitCmd = Command.newBuilder()
					.setCmd(commitOp).setCmdUser(node).buildChecked();
			Command getedCmd = request(id, sessionId, commitCmd);

			AccountInfo respAccount = getedCmd.getCmdUser().getDetails();
			List<VersionedData> rsp = respAccount.getDataWrapperContainerList();
			
			result = new Pair2(0, rsp);
		} catch (Exception e) {
			e.printStackTrace();
			result = new Pair2(8000, null);
		}
		return result;
	}

	/**
	 * 
	 * @param id 用户ID
	 * @param sessionId 用户登陆后取得的Cookie
	 * @param ver 待提交数据对应的版本信息
	 * @param commits 待提交的数据
	 * @return code, VersionedData
	 */
	public Pair2 commitItem(String id, 
			String sessionId, SyncVersion ver, Collection<DataRecord> commits) {
		
		// Same unwrapping as fetchItem: the first reply entry on success, 8001 when there is none,
		// and 8000 passed through; the HashMap holds this single tracker.
		Map<SyncVersion, Collection<DataRecord>> vers = 
				new HashMap<SyncVersion, Collection<DataRecord>>();
		vers.put(ver, commits);
		
		Pair2 p = commitData(id, sessionId, vers);
		if (p != null && p.code == 0) {
			List<VersionedData> rsp = (List<VersionedData>) p.value;
			if (rsp != null && rsp.size() > 0) {
				VersionedData data = rsp.get(0);
				if (data != null)
					p = new Pair2(0, data);
				else
					p = new Pair2(8001, null);
			} else
				p = new Pair2(8001, null);
		}
		return p;
	}
	
}
