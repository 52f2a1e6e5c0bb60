/*
 * Keeps string id/value rows in one SQLite table named recode. It offers insert, a read of the
 * whole value column, and update and delete, which both match rows by value. Each operation opens
 * its database from the DatabaseHelper passed in rather than from this instance. onUpgrade only
 * logs, so a version change leaves the table as onCreate made it.
 */
package calmeto.com.smartmeret.sqldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

import calmeto.com.smartmeret.bean.Kv;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public DatabaseHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so duplicate ids and values are stored as separate
        // rows.
        db.execSQL("create table recode(id varchar(20),value varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.e("feifei","update a Database");
    }

    //插表
    public void insertDatabase(Kv kv, DatabaseHelper databaseHelper){
        SQLiteDatabase db2 = databaseHelper.getWritableDatabase();
        // Key and value are bound as parameters rather than pasted into the SQL text.
        db2.execSQL("insert into recode (id,value) values(?,?)", new Object[] {kv.getKey(),kv.getVal()});
    }

    //查询表，倒序输出
    public List<String> query(List<String> sl, DatabaseHelper databaseHelper){
        SQLiteDatabase db3 = databaseHelper.getReadableDatabase();
        // id is text, so the descending order goes by characters: ids "9" and "10" come out as "9"
        // then "10".
        Cursor cursor=db3.rawQuery("select * from recode order by id desc",null);//一个游标，将数据取出来存在游标中
        while(cursor.moveToNext()){
            // Values are appended to the caller's list without clearing it, and that same list is
            // returned.
            sl.add(cursor.getString(cursor.getColumnIndex("value")));//查询所有value列的值并添加到列表
        }
        return sl;
    }

    //更新
    public void update(String identity,String position,DatabaseHelper databaseHelper){
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("value",identity);
        // Every row whose value equals position gets identity as its new value, not just the first
        // match.
        String whereclause ="value=?";
        String[] w = {position};
        db.update("recode",values,whereclause,w);
    }

    //删除指定条数据
    public void delet(String position,DatabaseHelper databaseHelper){
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        // Removes every row whose value equals position.
        String whereclause="value=?";
        String[] w={position};
        db.delete("recode",whereclause,w);
    }
}
