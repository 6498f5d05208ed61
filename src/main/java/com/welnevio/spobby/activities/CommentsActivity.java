/*
 * Shows the comments attached to one content item and lets the signed-in user post a new one.
 * onCreate reads the content id from the launching intent, wires the send button and starts a
 * search; GetCommentsResponseListener fills the RecyclerView through Adapter when the reply
 * arrives. sendComment strips links from the typed text, builds a Comment carrying the user's id
 * and a nick taken from the email, and posts it; SendCommentResponseListener then clears the input
 * and calls getComments again so the list refreshes. Every request carries REQUEST_TAG so
 * onDestroy can cancel whatever is still pending.
 */
package com.welnevio.spobby.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quamedex.contentmanager.beans.JsonResponse;
import com.quamedex.contentmanager.conn.ConnectionManager;
import com.quamedex.contentmanager.conn.MySingletonVolley;
import com.quamedex.contentmanager.conn.ResponseListener;
import com.quamedex.contentmanager.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.welnevio.spobby.App;
import com.welnevio.spobby.R;
import com.welnevio.spobby.beans.Comment;
import com.welnevio.spobby.beans.Comments;
import com.welnevio.spobby.beans.Objects;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CommentsActivity extends DrawerActivity {
	/**
	 * Shared by both the search and the post requests, so one cancel call in onDestroy covers all
	 * of them.
	 */
	private static final String REQUEST_TAG = "CommentsActivity";
	/**
	 * Stays null when the intent has no extras, and is then used unchanged in both the search
	 * filter and new comments.
	 */
	private String contentId;
	private EditText editTextComment;
	private Button buttonSend;
	private RecyclerView recyclerViewComments;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
		// by this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comentarios_layout);
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null){
            contentId = bundle.getString("contentId");
        }
		
		mostrarAtrasMenu();

		editTextComment = (EditText) findViewById(R.id.editTextComment);
		buttonSend = (Button) findViewById(R.id.buttonSend);
		recyclerViewComments = (RecyclerView) findViewById(R.id.recyclerViewComments);
		buttonSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		recyclerViewComments.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// The list has no adapter until the first search reply arrives, so it starts empty.
		recyclerViewComments.setAdapter(null);
		// Must run after the views are looked up, because the response listener writes into
		// recyclerViewComments.
		getComments();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending replies are dropped here; the listeners also hold the activity only through weak
		// references.
		MySingletonVolley.getInstance(this).cancelPendingRequests(REQUEST_TAG);
	}

	/**
	 * Builds a search body with one AND filter on content_id equal to contentId, sorted by date
	 * descending, and posts it; the endpoint path asks for page 1 with 100 rows, so at most the
	 * newest 100 comments come back.
	 */
	private void getComments() {
		Comments comments = new Comments();
		// And is an inner class of FiltersBool, so it has to be created through the filtersbool
		// instance it will be added to.
		Comments.FiltersBool.And filter = comments.filtersbool.new And();
		filter.filter = "content_id";
		filter.terms.add(contentId);
		comments.filtersbool.and.add(filter);
		comments.sorts._date.order = "desc";
		String jsonRequest = JsonUtils.getJsonRequest(comments);
		ResponseListener responseListener = new GetCommentsResponseListener(this);
		String endpointUrl = "http://api.content.example/spobby/cms/content/search/comentario/cors:On/cachemode:Off/page:1/pagerows:100";
		ConnectionManager.post(this, endpointUrl, jsonRequest, responseListener, REQUEST_TAG);
	}
	
	private String removeUrl(String commentstr) {        
        String urlPattern = "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(urlPattern,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(commentstr);
        while (m.find()) {
            // se quita cada URL encontrada como texto literal
            commentstr = commentstr.replace(m.group(),"").trim();
        }
        return commentstr;
    }

	/**
	 * Link removal happens before the blank check, so a comment made only of a link is rejected
	 * with the toast and nothing is sent.
	 */
	private void sendComment() {
		String commentText = editTextComment.getText().toString();
		commentText = removeUrl(commentText);
		if (commentText.trim().isEmpty())
			Toast.makeText(this, "Por favor ingresá un comentario.", Toast.LENGTH_SHORT).show();
		else {
			// esconde el keyboard
            View view = getCurrentFocus();
            // getCurrentFocus can return null when no view has focus; the keyboard is hidden
            // through the focused view's window token.
            if (view != null) {
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
			Comment comment = new Comment();
			comment.user_id = App.getUser(this).user_id;
			String email = App.getUser(this).user_email;
            String at = "@";
            try {
                comment.user_nick = email.substring(0,email.indexOf(at));
            }catch(Exception ex){
                ex.printStackTrace();
                comment.user_nick = "usuario";
            }
			comment.content_id = contentId;
			comment.comm_text = commentText;
			String jsonRequest = JsonUtils.getJsonRequest(comment);
			ResponseListener responseListener = new SendCommentResponseListener(this);
			String endpointUrl = "http://api.content.example/spobby/solution/object/edit/comentario/cachemode:Off";
			ConnectionManager.post(this, endpointUrl, jsonRequest, responseListener, REQUEST_TAG);
		}
	}
	
	private static class GetCommentsResponseListener extends ResponseListener {
		private WeakReference<CommentsActivity> weakReference;
    	public GetCommentsResponseListener(CommentsActivity context) {
    		// Passes true as the extra ResponseListener constructor argument, where
    		// SendCommentResponseListener uses the one-argument form.
    		super(context, true);
    		weakReference = new WeakReference<CommentsActivity>(context);
    	}
		@Override
		public void processResponse(final String jsonString) {
			// The activity may have been collected after being destroyed; the reply is then
			// ignored.
			CommentsActivity context = weakReference.get();
			if (context != null) {
				TypeToken<JsonResponse<Objects<Comment>>> typeToken = new TypeToken<JsonResponse<Objects<Comment>>>(){};
				JsonResponse<Objects<Comment>> jsonResponse = JsonUtils.getJsonResponse(jsonString, typeToken);
				// Each reply installs a new Adapter, so after a post the whole list is rebuilt
				// from the fresh search.
				context.recyclerViewComments.setAdapter(context.new Adapter(jsonResponse.data.objects));
				// The empty-list label is only ever hidden here; it stays visible while totals is
				// zero.
				if (jsonResponse.data.totals > 0) {
					context.findViewById(R.id.textViewNoComments).setVisibility(View.GONE);
				}
			}
		}
	}
	
	private static class SendCommentResponseListener extends ResponseListener {
		private WeakReference<CommentsActivity> weakReference;
    	public SendCommentResponseListener(CommentsActivity context) {
    		super(context);
    		weakReference = new WeakReference<CommentsActivity>(context);
    	}
		@Override
		public void processResponse(final String jsonString) {
			CommentsActivity context = weakReference.get();
			if (context != null) {
				TypeToken<JsonResponse<List<Comment>>> typeToken = new TypeToken<JsonResponse<List<Comment>>>(){};
				// The parsed value is not read; the toast, clearing and refresh follow whenever
				// processResponse runs.
				JsonUtils.getJsonResponse(jsonString, typeToken);
				Toast.makeText(context, "Se publicó el comentario.", Toast.LENGTH_SHORT).show();
				context.editTextComment.setText(null);
				// Re-fetching instead of appending keeps the list in the server's newest-first
				// order.
				context.getComments();
			}
		}
	}
	
	/**
	 * Non-static inner class so it can reach the activity's getLayoutInflater; it holds the list
	 * from one search reply.
	 */
	class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
		private List<Comment> data;
		
		public Adapter(List<Comment> data) {
			this.data = data;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = getLayoutInflater().inflate(R.layout.comentario_item, viewGroup, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			Comment comment = data.get(position);
			viewHolder.userNick.setText(comment.user_nick);
			viewHolder.comment.setText(comment.comm_text);
		}
		
		@Override
		public int getItemCount() {
			return this.data.size();
		}


		/**
		 * Keeps the nick and text views of one row so binding does not look them up again.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			TextView userNick;
			TextView comment;
			public ViewHolder(View view) {
				super(view);
				userNick = (TextView) view.findViewById(R.id.textViewUserNick);
				comment = (TextView) view.findViewById(R.id.textViewComment);
			}
		}
	}
}
