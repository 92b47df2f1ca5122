/* Stand-in (stubs/) for the data sync server (https://data-sync.example/sync): keeps what each account committed, per data type, and hands it back to "update". */
package com.evrovan.standin;

import com.evrovan.framework.cache.proto.PageCodec;
import com.evrovan.framework.cache.proto.SyncProtos.AccountInfo;
import com.evrovan.framework.cache.proto.SyncProtos.Command;
import com.evrovan.framework.cache.proto.SyncProtos.DataRecord;
import com.evrovan.framework.cache.proto.SyncProtos.TreeNode;
import com.evrovan.framework.cache.proto.SyncProtos.UserCommands;
import com.evrovan.framework.cache.proto.SyncProtos.VersionedData;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request is PageCodec.pack(UserCommands) with the session in the "sgid" cookie. For each data
 * type an account has a version that each accepted commit raises by one; every record remembers
 * the version that last wrote it. "update" answers the records written after the client's version
 * and the current version; "commit" answers "need update" when the client is behind, else stores
 * the records and answers "ok" with the new version. The data type is echoed.
 */
class SyncServer implements HttpHandler {
    private static class Stored {
        final DataRecord record;
        final long version;

        Stored(DataRecord record, long version) {
            this.record = record;
            this.version = version;
        }
    }

    private static class TypeData {
        long version;
        final Map<String, Stored> records = new LinkedHashMap<>();
    }

    /** account -> data type -> data */
    private final Map<String, Map<String, TypeData>> accounts = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        if (!cookie.matches(".*sgid=[^;\\s]+.*") || cookie.contains("sgid=null")) {
            StandInServers.reply(exchange, 401, new byte[0]);
            return;
        }
        UserCommands request = UserCommands.parseFrom(PageCodec.unpack(StandInServers.readBody(exchange)));
        Command command = request.getCommandContainer(0);
        AccountInfo account = command.getCmdUser().getDetails();
        AccountInfo.AccountInfoBuilder answer = AccountInfo.newBuilder().setAccountName(account.getAccountName());
        synchronized (accounts) {
            for (VersionedData data : account.getDataWrapperContainerList()) {
                answer.addDataWrapperContainer(VersionedData.newBuilder()
                        .mergeFromMessage(answer(account.getAccountName(), command.getCmd(), data)));
            }
        }
        Command reply = Command.newBuilder().setCmd(command.getCmd())
                .setCmdUser(TreeNode.newBuilder().setDetails(answer)).buildChecked();
        byte[] body;
        try {
            body = PageCodec.pack(UserCommands.newBuilder().setUserName(request.getUserName())
                    .addCommandContainer(reply).buildChecked().toByteArray(), 0);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        StandInServers.reply(exchange, 200, body);
    }

    private VersionedData answer(String accountName, String cmd, VersionedData data) throws IOException {
        Map<String, TypeData> types = accounts.get(accountName);
        if (types == null) {
            types = new HashMap<>();
            accounts.put(accountName, types);
        }
        TypeData stored = types.get(data.getDataType());
        if (stored == null) {
            stored = new TypeData();
            types.put(data.getDataType(), stored);
        }
        VersionedData.VersionedDataBuilder answer = VersionedData.newBuilder().setDataType(data.getDataType());
        if ("commit".equals(cmd)) {
            if (data.getVersionLower() < stored.version) {
                return withStatus(answer, "need update");
            }
            stored.version++;
            for (DataRecord record : data.getDataChainList()) {
                stored.records.remove(record.getServerId());
                stored.records.put(record.getServerId(), new Stored(record, stored.version));
            }
            return withStatus(answer.setVersionLower(stored.version), "ok");
        }
        List<DataRecord> newer = new ArrayList<>();
        for (Stored record : stored.records.values()) {
            if (record.version > data.getVersionLower()) {
                newer.add(record.record);
            }
        }
        return answer.setVersionLower(stored.version).addAllDataChain(newer).buildChecked();
    }

    /** The client's builder cannot set the status (field 4), so it is merged in from its bytes. */
    private static VersionedData withStatus(VersionedData.VersionedDataBuilder answer, String status) throws IOException {
        ByteString.Output bytes = ByteString.newOutput();
        CodedOutputStream output = CodedOutputStream.newInstance(bytes);
        output.writeString(4, status);
        output.flush();
        return answer.mergeFromMessage(VersionedData.parseFrom(bytes.toByteString().toByteArray())).buildChecked();
    }
}
